/*
 * Keeps a singleton tree of product categories loaded from a catalog zip on the SD card.
 * selectProduct must run first: it records the product name, from which every file name is
 * derived, and posts either a zip download or an md5 check through RequestFacade. ensureCatalog
 * then extracts the zip into the products folder when isExtractionValid reports the folder stale.
 * loadCatalog parses products/<name>.json into the category field.
 */
package com.ralvitra.sdk.util;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.core.RequestFacade;
import com.ralvitra.sdk.domain.Category;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog {

	private final static String TAG = ProductCatalog.class.getSimpleName();

	private static ProductCatalog instance = new ProductCatalog();

	private Category category = new Category();

	public static ProductCatalog getInstance() {
		return instance;
	}

	/**
	 * Set by selectProduct; before that, derived file names begin with "null".
	 */
	private static String productName;
	
	private String getZipFileName() {
		return productName + ".zip";
	}

	/**
	 * Requests the catalog zip when none is on the card for this product, otherwise its md5.
	 */
	public void selectProduct(String name) {
		productName = name;
		
		if (!SdCardFileStore.fileExists("", getZipFileName())) {
			RequestFacade.postCatalogZipTask(productName);
		} else {
			RequestFacade.postCatalogMd5Task(productName);
		}
	}

	private void loadCatalog() {
		// Old children are dropped first, so a reload replaces the tree instead of appending to
		// it.
		if (category.getChildren() != null) {
			category.getChildren().clear();
			category.setChildren(null);
		}
		if (SdCardFileStore.fileExists("products", productName + ".json")) {
			String catalogContent = SdCardFileStore.readTextFile("products", productName + ".json");
			if (catalogContent != null) {
				try {
					JSONObject rootObject = new JSONObject(catalogContent);
					JSONArray jsonArray = rootObject.getJSONArray("data");
					// Only the children of the first element of the root "data" array are parsed;
					// a parse error is logged and leaves any categories added before it.
					JSONArray subJsonArray = jsonArray.getJSONObject(0).getJSONArray("children");
					parseCategory(subJsonArray, category);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		} else {
			Log.e(TAG, "Product catalog file not exist.");
		}
	}

	public void parseCategory(Object object, Category cat) throws JSONException {
		if (object == null || cat == null) {
			return;
		}
		// An object fills fields of cat (model maps to type, and icon also loads its drawable). An
		// array adds one child per element, each parsed recursively, and creates the children list
		// on first use. Other keys are ignored, including nested ones.
		if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			if (jsonObject.has("desc")) {
				cat.setDesc(jsonObject.getString("desc"));
			}
			if (jsonObject.has("model")) {
				cat.setType(jsonObject.getString("model"));
			}
			if (jsonObject.has("icon")) {
				cat.setIconName(jsonObject.getString("icon"));
				cat.setIconDrawable(loadIcon(jsonObject.getString("icon")));
			}
			if (jsonObject.has("name")) {
				cat.setName(jsonObject.getString("name"));
			}
		} else if (object instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) object;
			for (int i = 0; i < jsonArray.length(); i++) {
				Category subCat = new Category();
				parseCategory(jsonArray.get(i), subCat);
				if (cat.getChildren() == null) {
					cat.setChildren(new ArrayList<Category>());
				}
				cat.getChildren().add(subCat);
			}
		}
	}

	public Drawable loadIcon(String iconName) {
		if (iconName == null) {
			return null;
		}
		File icon = SdCardFileStore.getFile("products" + File.separator
				+ "images", iconName);
		if (icon == null) {
			return null;
		}
		// createFromPath yields null when the file cannot be decoded.
		Drawable thumb = Drawable.createFromPath(icon.toString());
		return thumb;
	}

	/**
	 * Re-extracts when the extracted folder no longer matches the zip, and loads the catalog either way.
	 */
	public void ensureCatalog() {
		if (!isExtractionValid()) {
			extractProducts();
		} else {
			loadCatalog();
		}
	}

	public void extractProducts() {
		String zipPath = SdkConfig.baseDir + File.separator + getZipFileName();
		try {
			// An unzip failure is only logged, and the catalog is then loaded from whatever the
			// folder already holds.
			ZipUtils.unzipFile(zipPath, SdkConfig.baseDir + File.separator + "products");
		} catch (IOException e) {
			e.printStackTrace();
		}
		loadCatalog();
	}

	public Category getCategory() {
		return category;
	}

	// The extraction is valid when the folder holds at least as many files as the zip and the catalog json exists
	private boolean isExtractionValid() {
		String targetPath = "products";
		String zipName = getZipFileName();
		String jsonName = productName+".json";
		File zipFile = new File(SdkConfig.baseDir + File.separator + zipName);
		if (!zipFile.exists()) {
			return false;
		}

		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			// zip.size() counts every entry, directories included.
			long zipEntrys = zip.size();
			long existFiles = SdCardFileStore.countFiles(
					new File(SdkConfig.baseDir + File.separator + targetPath), true);
			File jsonFile = new File(SdkConfig.baseDir + File.separator + targetPath
					+ File.separator + jsonName);
			if (zipEntrys <= existFiles && jsonFile.exists()) {
				return true;
			}
		} catch (ZipException e) {
			Log.e(TAG, "zip文件已损坏，或不是zip文件");
		} catch (IOException e) {
			Log.e(TAG, "读取zip文件出错");
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on a count shortfall, a missing json and zip errors alike; a missing zip returns
		// earlier without this log.
		Log.e(TAG, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
		return false;
	}
}
