/*
 * Base class for the SDK's HTTP requests. Subclasses set the method, path and flags in their
 * constructors. The caller takes the URL from buildUrl and the body from buildParams. A 200
 * response goes through parseResponse, which calls handleData on success and onFailure otherwise.
 * errorCode is the state these steps share, and subclasses read it when they report results. The
 * getters expose the image-download and logging fields to the transport.
 */
package com.ralvitra.sdk.request;

import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    protected static final String TAG = ApiRequest.class.getSimpleName();
    protected String httpMethod;
    protected String path;
    protected boolean useCache;
    protected int retryLimit;
    /**
     * Holds the latest outcome as text. parseResponse writes the server's numeric code,
     * setErrorCode writes a code supplied from outside, and subclasses read it in onFailure.
     */
    protected String errorCode;
    protected String errorMessage;
    protected boolean parseJson;            // http返回的结果是否解析JSON格式
    protected boolean pictureFlag;     // 是否为图片下载请求
    protected String imageDir;         // 图片存贮路径
    protected int errorCount;          // 图片下载失败重试次数
    protected String fileName;         // 图片主文件名
    protected int requestSerial;       // 请求序号(发送时编号,用于日志)

    public ApiRequest() {
        httpMethod = "GET";                             // HTTP方法(GET/PUT/POST/DELETE)
        path = null;                                    // 根据不同的http请求方法,相应接口的URL路径部分
        useCache = false;                               // 是否使用缓存的网络请求
        retryLimit = 1;                                 // 最大重试数
        parseJson = true;                               // http返回的结果是否解析JSON格式
        pictureFlag = false;                            // 是否为图片下载请求
        imageDir = null;                                // 图片存贮路径
        errorCount = 0;                                 // 图片下载失败重试次数
        fileName = null;                                // 图片主文件名
        requestSerial = 0;                              // 请求序号(发送时编号,用于日志)

    }

    /**
     * 构建请求响应的URL地址
     *
     * @return 请求的URL地址
     */
    public String buildUrl() {
        // path is appended as is, so it must carry its own leading slash. For example, path
        // "/version/42/android" gives apiV2Url + "/app/version/42/android". A null path is
        // appended as the text "null".
        return SdkConfig.apiV2Url + "/app" + path;
    }

    /**
     * 构建请求数据体
     *
     * @return 构造请求的http body
     */
    public String buildParams() {
        // Returns null, meaning no body, unless a subclass overrides it.
        return null;
    }

    /**
     * 在实例化ApiRequest子类,且HTTP响应为200的情况下,进行接口请求数据校验处理及合法数据的进一步处理.
     *
     * @param response HTTP响应内容
     * @return true(合法),false(非法)
     */
    public boolean parseResponse(String response) throws org.json.JSONException {
        // A null response is logged and returns false without calling onFailure, so subclass
        // failure handling does not run for it.
        if (response != null) {
            // new JSONObject throws JSONException when the text is not a JSON object. The
            // exception propagates to the caller, and neither handleData nor onFailure runs.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                errorCode = String.valueOf(code);
                // Code 0 is success. Any other code is looked up for errorMessage and reported
                // through onFailure, and errorCode is already set so onFailure can read it.
                if (code == 0) {
                    this.handleData(jsonObject);
                    return true;
                } else {
                    errorMessage = ErrorCodeManager.getInstance().getErrorMessageByCode(code);
                    onFailure();
                    return false;
                }
            } else {
                // A body without a code field, such as a bare {"version": ...}, is treated as
                // success and reaches handleData with errorCode "0".
                errorCode = "0";
                this.handleData(jsonObject);
                return true;
            }
        } else {
            Log.e(TAG, "HTTP请求返回的数据为空.");
            return false;
        }
    }

    protected void handleData(JSONObject jsonData) throws JSONException {
    }

    /**
     * Lets outside callers record a failure code. The code is stored before onFailure runs, so the
     * subclass reports that code.
     */
    public void setErrorCode(String code) {
        this.errorCode = code;
        onFailure();
    }

    protected void onFailure() {
    }

    /**
     * Does nothing by default; subclasses may override it to receive progress values.
     */
    public void onProgress(int progress) {
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public boolean isParseJson() {
        return parseJson;
    }

    public boolean isPicture() {
        return pictureFlag;
    }

    public String getImageDir() {
        return imageDir;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getRequestSerial() {
        return requestSerial;
    }

    public void setRequestSerial(int requestSerial) {
        this.requestSerial = requestSerial;
    }
}
