/*
 * Holds the main screen data: promos, categories, new products and articles, plus an error when
 * the server reported a failure. It is built either from a server JSON reply through Gson or from
 * the local database. saveToDb writes the promos and categories as a pseudo-category with id -1,
 * which loadFromDb reads back.
 */
package ru.jalbetor.catalog.model;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.server.ApiException;

public class MainScreenAnswer {
	
	@SerializedName("main_promo")
	public Promo[] mainPromo;
	
	@SerializedName("categories")
	public Category[] categories;
	
	@SerializedName("products")
	public Product[] newProducts;
	
	@SerializedName("articles")
	public SfArticle[] articles;
	
	public Error error;

	/**
	 * Status "ok" maps the whole object by the SerializedName keys and clears error; "failed"
	 * yields null arrays with only error set; any other status throws.
	 */
	public static MainScreenAnswer create(JSONObject object) throws ApiException {
		MainScreenAnswer result = new MainScreenAnswer(); 
		if ("ok".equals(object.optString("status"))) {
			result = new Gson().fromJson(object.toString(), MainScreenAnswer.class);
			result.error = null;
		} else if ("failed".equals(object.optString("status"))) {
			result.error = new Error(object, 0);
		} else {
			throw new ApiException("Error on JSONObject of " + MainScreenAnswer.class);
		}
		return result;
	}
	
	public static MainScreenAnswer createFromDb() {
		MainScreenAnswer result = new MainScreenAnswer();
		result.loadFromDb();
		return result;
	}
	
	/**
	 * Articles are not stored, so a copy loaded here always has null articles; newProducts comes
	 * from a separate query, not from the -1 category.
	 */
	private void loadFromDb() {
		Database instance = Database.getInst();
		Category parent = instance.getCategoryById(-1L);
		mainPromo = parent.promos;
		categories = parent.subCategories;
		newProducts = instance.getNewProducts();
		articles = null;
	}
	
	public void saveToDb() {
		Database instance = Database.getInst();
		SQLiteDatabase db = instance.getWritableDatabase();
		Category c = new Category(-1L, mainPromo, null, null, null, categories, null, false);
		c.saveToDb(db, null);
	}
	
	public boolean hasError() {
		return error != null;
	}
}
