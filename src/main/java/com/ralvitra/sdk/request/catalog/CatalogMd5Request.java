/*
 * Checks whether the locally stored product catalog zip is current by comparing its MD5 with the
 * server's. On a match the local catalog is loaded and sent on event 19. On a mismatch a catalog
 * zip download is queued through RequestFacade, and this request sends no event of its own.
 * CatalogZipRequest also reports on event 19.
 */
package com.ralvitra.sdk.request.catalog;

import com.ralvitra.sdk.core.RequestFacade;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.ProductCatalog;
import com.ralvitra.sdk.util.SdCardFileStore;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 获取产品分类压缩包md5接口:
 * 1)通过调用"/catalog/{appId}/zip/md5"接口
 * 2)与本地压缩包md5比较,一致则直接使用本地产品分类,否则重新下载
 */
public class CatalogMd5Request extends ApiRequest {

    public static final String TAG = CatalogMd5Request.class.getSimpleName();
    private Category category = null;
    private String catalogName;

    public CatalogMd5Request(String appId) {
        // The app id serves as the catalog name, which appears in both the URL path and the local
        // file name.
        catalogName = appId;
        this.httpMethod = "GET";
        this.parseJson = false;
        this.path = "/catalog/" + catalogName + "/zip/md5";
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {

        // A missing md5 fails with "-17".
        if (!jsonData.has("md5")) {
            Log.e(TAG, "请求产品分类压缩包md5返回结果异常.");
            errorCode = "-17";
            postResult(false);
            return;
        }

        // getFile is called with an empty directory name and the file name appId + ".zip", for
        // example "abc.zip" for app id "abc".
        File zipFile = SdCardFileStore.getFile("", catalogName + ".zip");
        // equals is called on the server value, so if fileMd5 returns null the comparison is false
        // and a download is queued.
        if (jsonData.getString("md5").equals(CryptoPacketUtil.fileMd5(zipFile))) {
            Log.i(TAG, "本地产品分类包文件已经是最新版本.");
            // ensureCatalog is called before getCategory, and the category read afterwards is what
            // the event carries.
            ProductCatalog.getInstance().ensureCatalog();
            category = ProductCatalog.getInstance().getCategory();
            postResult(true);
        } else {
            Log.i(TAG, "产品分类文件有更新，需要下载.");
            RequestFacade.postCatalogZipTask(catalogName);
        }
    }

    @Override
    protected void onFailure() {
        Log.e(TAG, "产品分类包Md5请求失败 - " + errorCode);
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        // category stays null unless the local catalog matched, so failure events carry null.
        SdkSession.getInstance().dispatchEvent(19, result, category);
    }
}
