/*
 * Stores the SDK's start-up settings and the server-supplied init data as named constants, and
 * reads translated strings from memory first and then from the ini store. Values go through
 * updateConst and updateAPI under a string name of the form Const.X or API.X. The translation file
 * version is kept in mSp, keyed by the current target language.
 */
package net.garrimex.go2global.logic.repo;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.go2global.base.mvp.AbsRepository;
import net.garrimex.go2global.common.API;
import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.common.UserProfile;
import net.garrimex.go2global.config.UserConfig;
import net.garrimex.go2global.data.model.InitEntity;
import net.garrimex.go2global.logic.local.MemoryManager;
import net.garrimex.go2global.utils.AppInfoUtil;
import net.garrimex.go2global.utils.IniUtil;

public class LocalRepository extends AbsRepository {

    public LocalRepository(Context context) {
        super(context);
    }

    /**
     * 保存使用SDK时配置的运行信息
     *
     * @param isInternationalizing 是否国外运营
     * @param isBuildDebug         是否是调试模式
     */
    public void saveInitConfigs(String appKey, String tarLan, boolean isInternationalizing, boolean isBuildDebug) {
        updateConst("Const.APP_KEY", appKey);
        updateConst("Const.TARGET_LAN", tarLan);
        updateConst("Const.BUILD_TYPE", isBuildDebug ? Const.BUILD_TYPE_DEBUG : Const.BUILD_TYPE_RELEASE);
        updateAPI("API.HOST_URL", isInternationalizing ? API.HOST_URL_GLOBAL : API.HOST_URL_CN);

        // 记录App版本号
        if(TextUtils.isEmpty(Const.APP_VERSION)) {
            updateConst("Const.APP_VERSION", AppInfoUtil.getAppVersion(mContext));
        }
    }

    /**
     * 保存SDK依赖的初始化数据
     */
    public void saveInitData(InitEntity initEntity) {
        updateConst("Const.TOGGLE_TAKE_SCREENSHOT", initEntity.isEnableScreenshot());

        InitEntity.SamplingConfigBean samplingConfig = initEntity.getSamplingConfig();
        // Without a sampling block, the sampling values set earlier are left untouched.
        if (samplingConfig != null) {
            updateConst("Const.TOGGLE_ENABLE_SAMPLING", samplingConfig.isEnable());
            updateConst("Const.SAMPLING_RATE_VALUE", samplingConfig.getRateValue());
            updateConst("Const.SAMPLING_TAGS", samplingConfig.getTags());
        }
    }

    /**
     * 根据词条编号从内存中获取对应内容，内存中没有则从硬盘中获取
     */
    public String getStringById(String code) {
        String memoryData = MemoryManager.getInstance().getString(code);
        // An empty string in memory counts as a miss, like null, and falls through to the ini
        // lookup.
        if (!TextUtils.isEmpty(memoryData)) {
            return memoryData;
        }
        return IniUtil.getString(code);
    }

    /**
     * 更新配置文件名
     */
    public void updateConstData(InitEntity initEntity) {
        // Takes the last path segment: a/b/zh_CN.json gives zh_CN.json, and a path without / gives
        // the whole string. Only names ending exactly in lower-case .json are stored; any other
        // name leaves the setting unchanged.
        String[] splitArr = initEntity.getFilePath().split("/");
        String fileName = splitArr[splitArr.length - 1];
        if (fileName.endsWith(".json")) {
            updateConst("Const.TRANSLATION_FILE", fileName);
        }
    }

    /**
     * 保存词条文件更新信息
     */
    public void saveFileVersion(String currentVersion) {
        // The key is the current Const.TARGET_LAN value, so each target language keeps its own
        // version, and getFileVersion must run under the same language to read it back.
        mSp.put(Const.TARGET_LAN, currentVersion);
    }

    /**
     * 获取词条文件更新信息
     */
    public String getFileVersion() {
        return mSp.getString(Const.TARGET_LAN);
    }

    public void updateUserInfo(UserConfig userConfig) {
        // Writes a static field, so the tags apply process-wide.
        UserProfile.USER_TAG = userConfig.getUserTags();
    }

}
