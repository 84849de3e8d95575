/*
 * Uploads a new avatar by JPEG-compressing a Bitmap, Base64-encoding the bytes and sending them
 * with a file name in a PUT, then reports the outcome as event 44. The size check runs in the
 * constructor. An image that is too large reports error "-12" at once and leaves base64Data null,
 * so buildUrl returns null.
 */
package com.ralvitra.sdk.user;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 上传用户头像.
 *
 */
public class UploadAvatarRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = UploadAvatarRequest.class.getSimpleName();
    /** 上传的文件名 */
    private String avatarFileName = null;
    /** 文件图片BASE64码 */
    private String base64Data = null;
    
    
    /**
     * 上传用户头像
     * @param fileName 要上传的文件名
     * @param fileBitmap 文件图片
     */
    public UploadAvatarRequest(String fileName, Bitmap fileBitmap){
        this.avatarFileName = fileName;
        // 上传的图片不能超过100KB,否则无法上传
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 trades image detail for size; the size limit is checked against these
        // compressed bytes, not the raw bitmap.
        fileBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] fileBytes = baos.toByteArray();
        // The limit is 100 * 1024 = 102400 bytes: a 120000-byte JPEG is rejected, and a 90000-byte
        // one is encoded.
        if (fileBytes.length > 100 * 1024) {
            errorCode = "-12";
            notifyResult(false);
        } else {
            // Base64 grows the data by about a third, so a 102400-byte image becomes roughly
            // 136536 characters; DEFAULT also inserts line breaks into the output.
            base64Data = Base64.encodeToString(fileBytes, Base64.DEFAULT);
            httpMethod = "PUT";
            path = "/user/avatar";
        }
    }
    
    /**
     *
     * 构造HTTP请求的URL
     *
     * @return  返回URL
     *
     */
    @Override
    public String buildUrl() {
        // A null base64Data marks a rejected image, so no URL is built for it.
        return null == base64Data ? null : SdkConfig.apiV2Url + "/" + SdkSession.getInstance().getUser().getUserPlatformId() + path;
    }

    /**
     *
     * 构造HTTP请求的参数
     *
     * @return  返回JSON字符串
     *
     */
    @Override
    public String buildParams() {
        return CryptoPacketUtil.buildJson(
                new String[] {"filename", "base64" },
                new Object[] {avatarFileName, base64Data });
    }

    /**
     *
     * 处理返回的数据
     *
     * @param data 结果数据
     *
     */
    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // 通知UI更新界面
        notifyResult(true);
    }

    /**
     *
     * 请求失败时的处理
     *
     */
    @Override
    protected void onFailure() {
        // 通知UI更新界面
        notifyResult(false);
    }
    
    /**
     * 
     * 通知页面更新
     * 
     * @param success 操作是否成功
     */
    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        // Event 44 carries only the Result; the uploaded image is not passed back.
        SdkSession.getInstance().dispatchEvent(44, result);
    }

}
