/*
 * Downloads the product catalog zip for an app. Once the reply includes a file name, the catalog
 * is extracted and its category tree is sent on event 19. CatalogMd5Request uses the same event
 * when the local copy is current.
 */
package com.ralvitra.sdk.request.catalog;

import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.ProductCatalog;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取产品分类压缩包接口:
 * 1)通过调用"/catalog/{appId}/zip"接口
 * 2)下载成功后解析产品分类并通过事件分发
 */
public class CatalogZipRequest extends ApiRequest {

    public static final String TAG = CatalogZipRequest.class.getSimpleName();
    private Category category = null;

    public CatalogZipRequest(String appId) {
        this.httpMethod = "GET";
        this.parseJson = false;
        this.path = "/catalog/" + appId + "/zip";
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {

        // A reply without fileName fails with "-17" before any extraction.
        if (!jsonData.has("fileName")) {
            Log.e(TAG, "请求产品分类文件返回结果异常.");
            errorCode = "-17";
            postResult(false);
            return;
        }
        Log.i(TAG, "产品分类包下载成功.");
        // extractProducts runs before getCategory, and the category read afterwards is what the
        // event carries; on failure the event carries null.
        ProductCatalog.getInstance().extractProducts();
        category = ProductCatalog.getInstance().getCategory();
        postResult(true);
    }

    @Override
    protected void onFailure() {
        Log.e(TAG, "请求产品分类文件失败 - " + errorCode);
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(19, result, category);
    }
}
