/*
 * Loads the translation file that backs string lookups and serves those strings. The init request
 * sends the cached file version, then either a full file or a diff_match_patch patch list is
 * downloaded and applied to the file on disk. After that the whole file is parsed into
 * MemoryManager on a background executor, and the loading listener hears the result on the UI
 * thread. String lookups fill numbered placeholders, record the page that asked for each code and
 * may store sampling data, which the next init uploads. The page id kept by lookups is read by the
 * floating screenshot buttons.
 */
package net.garrimex.go2global.logic.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.mvp.AbsPresenter;
import net.garrimex.go2global.base.mvp.IView;
import net.garrimex.go2global.base.net.GarriMexRequest;
import net.garrimex.go2global.base.net.callback.ReqCallback;
import net.garrimex.go2global.base.util.concurrent.ApiExecutorFactory;
import net.garrimex.go2global.common.API;
import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.common.Go2GlobalContext;
import net.garrimex.go2global.common.UserProfile;
import net.garrimex.go2global.config.UserConfig;
import net.garrimex.go2global.data.model.InitEntity;
import net.garrimex.go2global.data.model.PatchEntity;
import net.garrimex.go2global.db.Go2GlobalDBHelper;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.logic.callback.OnTranslationPreparedListener;
import net.garrimex.go2global.logic.local.FileUtil;
import net.garrimex.go2global.logic.local.MemoryManager;
import net.garrimex.go2global.logic.repo.LocalRepository;
import net.garrimex.go2global.logic.screenshot.RequestPermissionActivity;
import net.garrimex.go2global.ui.activity.ImageInfoActivity;
import net.garrimex.go2global.ui.activity.PreviewActivity;
import net.garrimex.go2global.ui.activity.SelectScreenshotActivity;
import net.garrimex.go2global.ui.floatwindow.FloatActivity;
import net.garrimex.go2global.ui.floatwindow.FloatWindow;
import net.garrimex.go2global.ui.floatwindow.FloatWindowImpl;
import net.garrimex.go2global.ui.floatwindow.Screen;
import net.garrimex.go2global.utils.ListUtil;
import net.garrimex.go2global.utils.LocaleUtil;
import net.garrimex.go2global.utils.PageCodeMappingHelper;
import net.garrimex.go2global.utils.TLog;
import net.garrimex.go2global.utils.diff_match_patch;

/**
 * One instance holds the listener, the sampling draw and the last page id, so every lookup made
 * through it shares that state.
 */
public class InitPresenter extends AbsPresenter<IView, LocalRepository> {
    /**
     * Passed with false to each floating window's setFilter, so the window builders all receive
     * this same set of the library's own screens.
     */
    private Class[] g2gActivities;
    private String screenshotPageId;
    private OnTranslationPreparedListener mLoadingListener;
    /**
     * Drawn once per presenter in 0..9999 and compared with Const.SAMPLING_RATE_VALUE on every
     * lookup, so one instance either samples on every call or never does.
     */
    private int mSampleRandomCount;

    /**
     * The init configs are saved before anything else, so later repository calls already see the
     * app key, language and flags.
     */
    public InitPresenter(Context context, String appKey, String language, boolean isInternationalizing, boolean isBuildDebug) {
        super(context);

        g2gActivities = new Class[]{
                SelectScreenshotActivity.class,
                PreviewActivity.class,
                ImageInfoActivity.class,
                RequestPermissionActivity.class,
                FloatActivity.class,
        };
        mRepo.saveInitConfigs(appKey, language, isInternationalizing, isBuildDebug);
        // For example, a rate value of 99 lets draws 0..99 pass, which is 100 of the 10000
        // possible values.
        mSampleRandomCount = new Random().nextInt(10000);
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setLoadingListener(OnTranslationPreparedListener loadingListener) {
        if (loadingListener != null) {
            mLoadingListener = loadingListener;
        }
    }

    /**
     * Entry point for loading, which updateLanguage calls again; its outcome reaches the listener
     * only through onDataRetrieved.
     */
    public void prepareGlobalTranslation() {
        JsonObject dataJson = new JsonObject();
        // The flag is derived from which host is in use, not from the value saved in the
        // constructor.
        dataJson.addProperty("isInternationalizing",
                API.HOST_URL_GLOBAL.equals(API.HOST_URL));
        dataJson.addProperty("fileVersion", mRepo.getFileVersion());

        post(API.INIT_URL, dataJson, new ReqCallback<InitEntity>() {
            @Override
            public void onReqSuccess(final InitEntity result) {
                // A null body counts as a failed init.
                if (result == null) {
                    onDataRetrieved(false);
                    return;
                }
                TLog.e("G2G init request success.");
                mRepo.saveInitData(result);
                String localVer = mRepo.getFileVersion();
                String newestVer = result.getCurrentVersion();
                boolean isIncrement = result.isIncrement();
                TLog.e("缓存版本: " + localVer + ", 最新版本: " + newestVer
                        + ", 是否是增量更新：" + isIncrement);

                // Only a version string that differs from the cached one starts a download, so an
                // equal version loads the file already on disk.
                if (!newestVer.equals(localVer)) {
                    // A non-incremental response means the downloaded text replaces the whole
                    // file; an incremental one is a patch list for the current file.
                    requestDownloadFile(newestVer, !result.isIncrement(), result.getFilePath());
                } else {
                    onDataRetrieved(true);
                }
            }

            @Override
            public boolean onFailure(int code, String msg) {
                onDataRetrieved(false);
                return super.onFailure(code, msg);
            }
        });
        // Issued right after the init post call, whatever that request's outcome is.
        uploadingSamplingResultToServer();
    }

    /**
     * 上传标记结果，如果有的话，并将本地样本数据删除
     */
    private void uploadingSamplingResultToServer() {
        // An empty result skips the request entirely, so nothing is posted when no codes were
        // recorded.
        JsonArray statistics = Go2GlobalDBHelper.getInstance().getStatisticResult();
        if (statistics.size() > 0) {
            JsonObject dataJson = new JsonObject();
            dataJson.add("strExposureList", statistics);
            dataJson.addProperty("lgAlias", Go2GlobalDBHelper.getInstance().getSamplingLanguage());
            post(API.UPLOADING_SAMPLING_RESULT_URL, dataJson, new ReqCallback<InitEntity>() {
                @Override
                public void onReqSuccess(InitEntity result) {
                    // Local samples are cleared only on success, so after a failure they stay and
                    // are sent again on the next init.
                    Go2GlobalDBHelper.getInstance().clearSamplingResultDatabase();
                }
            });
        }
    }

    /**
     * For an empty path nothing is requested and this method makes no onDataRetrieved call.
     */
    private void requestDownloadFile(String newestFileVersion, boolean isBaseFile, String path) {
        if (!TextUtils.isEmpty(path)) {
            //Downloading file
            GarriMexRequest.getInstance().requestGetByAsync(path, null, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    // Captured from the enclosing parameter, so it holds the value chosen when the
                    // download started.
                    if (isBaseFile) {
                        //base file
                        FileUtil.writeFileToDisk(mContext, new ByteArrayInputStream(result.getBytes()));
                        TLog.e("全量更新存储到磁盘完成，result 字符串长度："
                                + result.length() + ", 磁盘字符串长度：" + getBaseFileContentString().length());
                        // The version is saved only after the write, so a failure before this
                        // point leaves the old version and the next init requests the file again.
                        mRepo.saveFileVersion(newestFileVersion);
                        onDataRetrieved(true);
                    } else {
                        //patch file
                        try {
                            // Each entry is turned into a library Patch by getRealPatches before
                            // it can be applied.
                            List<PatchEntity> patchEntities = new Gson()
                                    .fromJson(result, new TypeToken<List<PatchEntity>>() {
                                    }.getType());
                            if (!ListUtil.isListEmpty(patchEntities)) {
                                diff_match_patch dmp = new diff_match_patch();
                                String base = getBaseFileContentString();
                                TLog.e("base ==== " + base.length());
                                // patch_apply returns the patched text at index 0 and one success
                                // flag per patch at index 1.
                                Object[] objects = dmp.patch_apply(getRealPatches(patchEntities), base);
                                TLog.e(String.format("patch_apply isPatchSuccess %s", isPatchSuccess(objects[1])));
                                // The file and version are replaced only when every patch applied;
                                // otherwise the old file and version stay and the next init asks
                                // for the update again.
                                if (isPatchSuccess(objects[1])) {
                                    FileUtil.writeFileToDisk(mContext, new ByteArrayInputStream(((String) objects[0]).getBytes()));
                                    mRepo.saveFileVersion(newestFileVersion);
                                    TLog.e("增量更新存储到磁盘完成");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TLog.e("applyPatch Exception " + e.toString());
                        }
                        // Reached after a failed patch or a caught exception as well, so the
                        // listener is told success and the unpatched file is what gets loaded.
                        onDataRetrieved(true);
                    }
                }

                @Override
                public boolean onFailure(int code, String msg) {
                    onDataRetrieved(false);
                    return super.onFailure(code, msg);
                }
            });
        }
    }

    /**
     * Every flag must be true, and an empty array counts as success.
     */
    private boolean isPatchSuccess(Object object) {
        for (boolean b : ((boolean[]) object)) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the coordinates and diffs into library objects, keeping both the patch order and the
     * diff order of the server list.
     */
    private LinkedList<diff_match_patch.Patch> getRealPatches(List<PatchEntity> patchEntities) {
        LinkedList<diff_match_patch.Patch> patches = new LinkedList<>();
        for (PatchEntity entity : patchEntities) {
            diff_match_patch.Patch patch = new diff_match_patch.Patch();
            patch.start1 = entity.getStart1();
            patch.start2 = entity.getStart2();
            patch.length1 = entity.getLength1();
            patch.length2 = entity.getLength2();
            LinkedList<diff_match_patch.Diff> diffs = new LinkedList<>();
            for (PatchEntity.DiffBean bean : entity.getDiffs()) {
                diff_match_patch.Diff diff = new diff_match_patch.Diff(getOperation(bean.getOperation()), bean.getText());
                diffs.add(diff);
            }
            patch.diffs = diffs;
            patches.add(patch);
        }
        return patches;
    }

    /**
     * Any string other than "DELETE" or "INSERT" becomes EQUAL; a null string makes the switch
     * throw, which the patch path's catch absorbs.
     */
    private diff_match_patch.Operation getOperation(String operation) {
        diff_match_patch.Operation op;
        switch (operation) {
            case "DELETE":
                op = diff_match_patch.Operation.DELETE;
                break;
            case "INSERT":
                op = diff_match_patch.Operation.INSERT;
                break;
            default:
                op = diff_match_patch.Operation.EQUAL;
                break;
        }
        return op;
    }

    /**
     * A missing or unreadable file yields whatever was read before the error, possibly an empty
     * string, and the exception is only logged.
     */
    private String getBaseFileContentString() {
        StringBuilder sb = new StringBuilder();
        // InputStreamReader with no charset uses the platform default, matching the getBytes calls
        // that wrote the file.
        try (FileInputStream fis = new FileInputStream(FileUtil.getFileLocation(mContext));
             BufferedReader bf = new BufferedReader(new InputStreamReader(fis))) {
            char[] buffer = new char[8192];
            int read;
            // Read as it is, line breaks included, so patches apply to the text the server diffed.
            while ((read = bf.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TLog.e("getBaseFileContentString Exception " + e.toString());
        }
        return sb.toString();
    }

    /**
     * Plain lookup with no placeholder filling, page logging or sampling.
     */
    public String getStringInternal(String code) {
        return mRepo.getStringById(code);
    }

    /**
     * If the repository returns null the matcher call throws, the catch swallows it and null is
     * returned; any other exception leaves the text as rewritten so far.
     */
    public String getStringById(String pageId, String code, String[] args) {
        String extra = mRepo.getStringById(code);
        try {
            if (args != null) {
                Pattern reg = Pattern.compile("\\{([0-9])\\}");
                Matcher matcher = reg.matcher(extra);
                // The matcher scans the original text while the string is rewritten, and replace()
                // swaps every copy of the matched token. Each token takes the argument its digit
                // names, so "{1} of {0}" with ["a","b"] gives "b of a". Only single-digit tokens
                // {0}..{9} match, and tokens with no argument at their index stay untouched.
                while (matcher.find()) {
                    int i = Integer.parseInt(matcher.group(1));
                    if (i < args.length) {
                        extra = extra.replace(matcher.group(), args[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On API 21 and above each lookup overwrites screenshotPageId, so the screenshot button
        // uses the page of the most recent lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            screenshotPageId = pageId;
            PageCodeMappingHelper.getInstance().logCode2Page(pageId, code);
            // All three checks must pass: the global toggle, this instance's draw within the rate,
            // and a tag match.
            if (Const.TOGGLE_ENABLE_SAMPLING && mSampleRandomCount <= Const.SAMPLING_RATE_VALUE && isTagMatched()) {
                Go2GlobalDBHelper.getInstance().storeCodeRetrieved(code);
            }
        }
        return extra;
    }

    /**
     * 服务器存在全员和具体某些user的tag, tag为空表示全员标记
     * 1、 SamplingTags 为空，表示全员标记；否则标记部分用户
     * 2、 UserProfile.USER_TAG表示当前用户的tag
     */
    private boolean isTagMatched() {
        // Either side being empty means every user is sampled.
        if (TextUtils.isEmpty(UserProfile.USER_TAG) || TextUtils.isEmpty(Const.SAMPLING_TAGS)) {
            return true;
        } else {
            // Tags are split on commas without trimming, so sampling tags "vip,beta" match a user
            // tag "beta", but "vip, beta" would not, because its second tag is " beta".
            String[] samplingTags = Const.SAMPLING_TAGS.split(",");
            for (String tag : samplingTags) {
                String[] userTags = UserProfile.USER_TAG.split(",");
                for (String ownTag : userTags) {
                    if (tag.equals(ownTag)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Expects the file to be a JSON array of objects with code and value; a later duplicate code
     * overwrites an earlier one.
     */
    public HashMap<String, String> getAllData() {
        HashMap<String, String> map = new HashMap<>();
        try {
            // Text that is not a JSON array throws here, and the catch returns an empty map.
            JsonArray all = JsonParser.parseString(getBaseFileContentString()).getAsJsonArray();
            if (all != null) {
                for (int i = 0; i < all.size(); i++) {
                    JsonObject json = all.get(i).getAsJsonObject();
                    // An entry with a missing field throws, which stops the loop and returns the
                    // pairs collected before it.
                    map.put(json.get("code").getAsString(), json.get("value").getAsString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Both outcomes reach the listener on the UI thread, so the caller must not expect the
     * callback on the thread that got the response.
     */
    private void onDataRetrieved(final boolean isSuccess) {
        final Runnable notifyListener = new Runnable() {
            @Override
            public void run() {
                if (mLoadingListener != null) {
                    mLoadingListener.onDataRetrieved(isSuccess);
                }
            }
        };
        // Parsing the whole file runs on the executor's async path, away from the UI thread.
        if (isSuccess) {
            ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                @Override
                public void run() {
                    MemoryManager.getInstance().prepareDataSet(getAllData());
                    // The listener hears of success only once the data is in memory.
                    ApiExecutorFactory.getHandlerExecutor().runOnUiThread(notifyListener);
                }
            });
        } else {
            // On failure nothing is loaded into memory; only the listener is told.
            ApiExecutorFactory.getHandlerExecutor().runOnUiThread(notifyListener);
        }
    }

    /**
     * Memory is cleared and the new target language stored before the reload, so the reload runs
     * with the new setting.
     */
    public void updateLanguage(String language) {
        MemoryManager.getInstance().clear();
        mRepo.updateConst("Const.TARGET_LAN", LocaleUtil.getFormatLanguage(language));
        prepareGlobalTranslation();
    }

    /**
     * Only API levels 21 to 28 take a screenshot; on others the call does nothing.
     */
    public void takeScreenshot(Activity activity, String pageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            PageCodeMappingHelper.getInstance().takeScreenshot(activity, pageId);
        }
    }

    public void updateUserInfo(UserConfig config) {
        mRepo.updateUserInfo(config);
    }

    public void setScreenshotPageId(String screenshotPageId) {
        this.screenshotPageId = screenshotPageId;
    }

    /**
     * Builds two separate windows whose tags decide both their action and their position.
     */
    public void showFloatingWindow() {
        prepareFloatingWindow("takeScreenshot");
        prepareFloatingWindow("uploadScreenshot");
    }

    public void showAutoScreenshotFloatingWindow() {
        prepareAutoTakeScreenshotFloatingWindow();
    }

    /**
     * Builds one toggle button that flips a global flag instead of acting once per click.
     */
    private void prepareAutoTakeScreenshotFloatingWindow() {
        View txtWindow = View.inflate(mContext, R.layout.layout_upload_floating, null);
        final TextView textView = txtWindow.findViewById(R.id.tv_text);
        textView.setText("自动截图");
        txtWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is global, so every reader of Const.TOGGLE_AUTO_TAKE_SCREENSHOT sees
                // the change, and capture permission is requested only when it turns on.
                Const.TOGGLE_AUTO_TAKE_SCREENSHOT = !Const.TOGGLE_AUTO_TAKE_SCREENSHOT;
                if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
                    Go2GlobalCore.getInstance().requestCapturePermission();
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_floating_recording));
                    textView.setText("停止");
                } else {
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_floating));
                    textView.setText("自动截图");
                }
            }
        });
        // The tag set here is the key that FloatWindow.get uses below to find the built window.
        FloatWindow.Builder builder = FloatWindow.with(mContext)
                .setView(txtWindow)
                .setFilter(false, g2gActivities)
                .setMoveType(3)
                .setTag("autoTakeScreenshot");

        // Both orientations pass the same values, so this window's position does not depend on
        // orientation.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.0f)
                    .setY(Screen.height, 0.60f);
        } else {
            builder.setX(Screen.width, 1.0f)
                    .setY(Screen.height, 0.60f);
        }
        builder.build();

        FloatWindowImpl floatWindow = FloatWindow.get("autoTakeScreenshot");
        if (null != floatWindow) {
            floatWindow.show();
        }
    }

    /**
     * The caller's tag is reused as the window tag, so "takeScreenshot" and "uploadScreenshot"
     * each map to their own window.
     */
    private void prepareFloatingWindow(String tag) {
        View txtWindow = View.inflate(mContext, R.layout.layout_upload_floating, null);
        TextView textView = txtWindow.findViewById(R.id.tv_text);
        // Any tag containing "upload" gets the upload action and position; all others take a
        // screenshot.
        final boolean isUploadScreenshot = tag.contains("upload");
        String text = isUploadScreenshot ? "上传" : "截图";
        textView.setText(text);
        txtWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUploadScreenshot) {
                    // The screen is opened only while Go2GlobalContext holds a context; otherwise
                    // the click does nothing.
                    if (Go2GlobalContext.getInstance().getContext() != null) {
                        Intent intent = new Intent(mContext, SelectScreenshotActivity.class);
                        // Android requires this flag when an activity is started from a context
                        // that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } else {
                    // The page id is read at click time, so it names the page of the last lookup
                    // or the last setScreenshotPageId call.
                    Go2GlobalCore.getInstance().takeScreenshot(screenshotPageId);
                }
            }
        });

        FloatWindow.Builder builder = FloatWindow.with(mContext)
                .setView(txtWindow)
                .setFilter(false, g2gActivities)
                .setMoveType(3)
                .setTag(tag);
        // build must run before FloatWindow.get, which finds the window by its tag.
        setPosition(builder, isUploadScreenshot).build();

        FloatWindowImpl floatWindow = FloatWindow.get(tag);
        if (null != floatWindow) {
            floatWindow.show();
        }
    }

    /**
     * Each of the two buttons gets its own height fraction for each orientation, and both use the
     * full screen width.
     */
    private FloatWindow.Builder setPosition(FloatWindow.Builder builder, boolean isUploadScreenshot) {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setX(Screen.width, 1.0f)
                    .setY(Screen.height, isUploadScreenshot ? 0.80f : 0.70f);
        } else {
            builder.setX(Screen.width, 1.0f)
                    .setY(Screen.height, isUploadScreenshot ? 0.55f : 0.65f);
        }
        return builder;
    }
}
