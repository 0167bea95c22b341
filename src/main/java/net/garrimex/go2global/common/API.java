/*
 * Static endpoint table: a request scheme, two host names, the active host and relative paths for
 * the SDK requests. Every field is public and non-final, so any of them can be reassigned at
 * runtime.
 */
package net.garrimex.go2global.common;

public class API {

    public static String REQUEST_SCHEME = "https://";
    public static String HOST_URL_CN = "api.cn-host.example";
    public static String HOST_URL_GLOBAL = "api.global-host.example";
    /**
     * Copied from HOST_URL_CN once, at class initialization; reassigning HOST_URL_CN later does
     * not change this field, so switching hosts means assigning HOST_URL itself.
     */
    public static String HOST_URL = HOST_URL_CN;
    /**
     * SDK 初始化
     */
    public static String INIT_URL = "/publish-api/publish/sdk/init";
    /**
     * 上传图片
     */
    public static String UPLOAD_URL = "/upload-api/upload/uploadImg";

    /**
     * 获取页面code映射关系
     */
    public static String PAGE_CODE_MAPPING_URL = "/publish-api/sc/rl/addScStringRl";
    /**
     * 文案评估
     */
    public static String EVALUATE_STRING_URL = "/publish-api/feedback/add";

    /**
     * 上传采样结果
     */
    public static String UPLOADING_SAMPLING_RESULT_URL = "/publish-api/string/exposure/expUpload";

    /**
     * 根据code获取文案
     */
    public static String FIND_STRING_BY_CODE_URL = "/publish-api/string/findByCode";
}
