/*
 * Wraps a single-product server reply: "ok" parses the product object, "failed" keeps only an
 * Error, and any other status throws ApiException. Neither constructor sets reviews or offers;
 * callers assign them afterwards.
 */
package ru.jalbetor.catalog.model;

import org.json.JSONObject;

import ru.jalbetor.catalog.server.ApiException;

public class ProductAnswer {

	public final Product product;
	public Product.Review reviews;
	public News[] offers;
	private final Error error;

	public ProductAnswer(Product p, Error e) {
		product = p;
		error = e;
	}

	public ProductAnswer(JSONObject object) throws ApiException {
		if ("ok".equals(object.optString("status"))) {
			product = new Product(object.optJSONObject("product"), 0);
			error = null;
		} else if ("failed".equals(object.optString("status"))) {
			product = null;
			error = new Error(object, 0);
		} else {
			product = null;
			error = null;
			throw new ApiException("Error on JSONObject of " + Product.class);
		}
	}

	public boolean hasError() {
		return error != null;
	}

	public Product getProduct() {
		return product;
	}

	public Error getError() {
		return error;
	}

	public Product.Review getReviews() {
		return reviews;
	}

	public News[] getOffers() {
		return offers;
	}

}
