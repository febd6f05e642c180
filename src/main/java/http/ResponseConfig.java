/*
 * Holds, in static fields, the tag names and code values that XmlResponseParser uses to read a
 * server reply. configure sets every field at once.
 */
package http;

import core.model.BaseModel;

import java.util.ArrayList;

/**
 * 解析服务器响应的配置,请根据服务器返回进行配置
 */
public class ResponseConfig extends BaseModel {

    /**
     * configure appends to this list and never clears it, so repeated calls pile up codes,
     * duplicates included.
     */
    public static ArrayList<String> extraSuccessCodes = new ArrayList<String>();

    /**
     * 返回体的标签
     */
    public static String responseTag = "resp";

    /**
     * 成功标志
     */
    public static String successCode = "0";
    /**
     * 错误返回代码
     */
    public static String errorCode = "500";
    /**
     * 超时代码
     */
    public static String timeoutCode = "10";
    /**
     * 描述
     */
    public static String messageTag = "des";
    /**
     * 返回代码标签
     */
    public static String codeTag = "rc";

    /**
     * 服务器返回
     * 
     * @param respTag
     * @param messageTag
     * @param codeTag
     * @param errCode
     * @param sucCode
     */
    public static void configure(String respTag, String messageTag,
            String codeTag, String errCode, String sucCode, String timeOutCode,
            String... extraCodes) {
        // Every setting is overwritten, so pass the current value for any setting that should stay
        // the same.
        ResponseConfig.errorCode = errCode;
        ResponseConfig.successCode = sucCode;
        ResponseConfig.timeoutCode = timeOutCode;

        for (int i = 0; i < extraCodes.length; i++) {
            extraSuccessCodes.add(extraCodes[i]);
        }

        ResponseConfig.messageTag = messageTag;
        ResponseConfig.codeTag = codeTag;
        ResponseConfig.responseTag = respTag;
    }

}
