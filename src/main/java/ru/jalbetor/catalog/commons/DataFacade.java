/*
 * Serves catalog categories, products, filters, orders and the main screen by combining the local
 * Database with Requester calls to the server. Category and product lookups try the database
 * first. A full cached record is returned at once while a background task checks the server for
 * changes. A missing or short record is fetched from the server, filled with category names and
 * related products, saved, and only then has its last-modified stamp stored through
 * OnLastModifyImpl. Favourites are built from the home category tree (id -1) and returned as a
 * synthetic category with id -2.
 */
package ru.jalbetor.catalog.commons;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Parcelable;

import com.androidbus.core.Bus;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.MainScreenAnswer;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.ProductAnswer;
import ru.jalbetor.catalog.model.map.FilterMapAnswer;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.server.ApiException;
import ru.jalbetor.catalog.server.BaseRequester;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.BackgroundHandler;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.OrdersCache;
import ru.jalbetor.catalog.utils.Utils;

public class DataFacade {
	/**
	 * While false, lookups read and write the database; when true, both are skipped and
	 * OnLastModifyImpl never offers a stored last-modified value.
	 */
	private static final boolean ONLY_FROM_SERVER = false;

	/**
	 * Fixed FilterMapAnswer with zero categories and zero points that returns null for any
	 * category name.
	 */
	private static FilterMapAnswer FILTER_MAP_ANSWER_EMPTY = new FilterMapAnswer() {
		@Override
		public CategoryItem[] getCategories() {
			return new CategoryItem[0];
		}

		@Override
		public Parcelable[] getCategoriesParcelable() {
			return new Parcelable[0];
		}

		@Override
		public String getCategoryNameById(String id) {
			return null;
		}

		@Override
		public PointItem[] getPointItems() {
			return new PointItem[0];
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	};

	/**
	 * Получение избранных
	 */
	public static Category getFavourites() {
		// Starts from the home category (id -1) with its whole subcategory tree reloaded from the
		// database and subcategory product arrays cleared, so after filling, the tree holds only
		// favourites.
		Category category = loadSubCategoriesFromDatabase(Database.getInst().getCategoryById(-1L));

		Product[] products = Database.getInst().getFavourites();
		List<Product> missedProduct = new ArrayList<Product>();
		for (int i = 0; i < products.length; i++) {
			// A product whose mainCategoryId matches no node in the local tree is collected for a
			// second pass.
			if (!fillCategory(category, products[i])) {
				missedProduct.add(products[i]);
			}
		}

		if (missedProduct.size() > 0) {
			for (int i = 0; i < missedProduct.size(); i++) {
				// Fetches each missing product's category and its ancestors so the server results
				// reach the database; failures are logged inside loadCategoriesTree and do not
				// stop the loop.
				loadCategoriesTree(missedProduct.get(i).mainCategoryId);
			}

			// Reloading the tree clears products again, so every favourite is placed again, not
			// just the missed ones.
			category = loadSubCategoriesFromDatabase(category);
			for (int i = 0; i < products.length; i++) {
				fillCategory(category, products[i]);
			}
		}

		// Flattens the tree depth first: a node's own products, sorted by position, come before
		// those of its subcategories, in subcategory order.
		products = getProductsFromCategories(category);
		String title = Bus.getContext().getString(R.string.favourites);
		// Id -2 is the value getCategoryByIdThrowable routes back here.
		return new Category(-2L, null, title, null, null, null, products, false);
	}

	/**
	 * Replaces each subcategory stub with its database record, recursively, and sets products to
	 * null on every subcategory and on a root that has no subcategories. A root with subcategories
	 * keeps its own products.
	 */
	private static Category loadSubCategoriesFromDatabase(Category category) {
		if (!category.hasSubCategory()) {
			category.products = null;
			return category;
		}

		for (int i = 0; i < category.subCategories.length; i++) {
			long id = category.subCategories[i].getId();
			category.subCategories[i] = Database.getInst().getCategoryById(id);
			category.subCategories[i].products = null;
			category.subCategories[i] = loadSubCategoriesFromDatabase(category.subCategories[i]);
		}

		return category;
	}

	/**
	 * Depth-first search for the node whose id equals product.mainCategoryId; the product goes
	 * into a new, re-sorted array that replaces the node's products, and the first match ends the
	 * search with true. Example: a node holding positions 3 and 1 that receives position 2 ends up
	 * as 1, 2, 3.
	 */
	private static boolean fillCategory(Category category, Product product) {
		if (category.getId() == product.mainCategoryId) {
			Product[] newProducts = null;
			if (category.products == null) {
				newProducts = new Product[1];
			} else {
				newProducts = new Product[category.products.length + 1];
				System.arraycopy(category.products, 0, newProducts, 0, category.products.length);
			}
			newProducts[newProducts.length - 1] = product;

			// products are sorted by position
			Arrays.sort(newProducts, new SortProducts());

			category.products = newProducts;

			return true;
		} else if (category.hasSubCategory()) {
			boolean found = false;
			for (int i = 0; i < category.subCategories.length; i++) {
				if (fillCategory(category.subCategories[i], product)) {
					found = true;
					break;
				}
			}

			return found;
		}

		return false;
	}

	/**
	 * Walks from a category up through parentId, loading each level without filling product names,
	 * which saves server results to the database. The walk stops at a parentId of 0 or below, and
	 * any exception ends it after logging.
	 */
	private static void loadCategoriesTree(long categoryId) {
		try {
			Category category = getCategoryByIdThrowable(categoryId, false);
			if (category.parentId > 0) {
				loadCategoriesTree(category.parentId);
			}
		} catch (Exception e) {
			L.e(e);
		}
	}

	/**
	 * A null or empty products array adds nothing, so a tree without products yields an empty
	 * array.
	 */
	private static Product[] getProductsFromCategories(Category category) {
		List<Product> products = new ArrayList<Product>();

		if (category.products != null && category.products.length > 0) {
			for (int i = 0; i < category.products.length; i++) {
				products.add(category.products[i]);
			}
		}

		if (category.hasSubCategory()) {
			for (int i = 0; i < category.subCategories.length; i++) {
				Product[] result = getProductsFromCategories(category.subCategories[i]);

				for (int j = 0; j < result.length; j++) {
					products.add(result[j]);
				}
			}
		}

		return products.toArray(new Product[products.size()]);
	}

	/**
	 * Posts a background refresh for a category already served from the database. The key "cat_"
	 * plus the id is registered before posting, so a second call for the same id returns at once.
	 */
	private static void checkNewCategory(final long id) {
		// concurrent requests prevention
		if (Utils.isIfModifyRequestContains("cat_", id)) return;
		Utils.addIfModifyRequest("cat_", id);

		BackgroundHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				try {
					Category cat = null;
					// Only the home category (id -1) is compared with its stored copy; for any
					// other id, modify stays true and every fetched result is saved.
					if (id == -1) {
						cat = Database.getInst().getCategoryById(id);
						if (cat != null)
							cat.loadSubInfo();
					}

					// isFirst false lets the requester obtain the stored last-modified value for
					// its url.
					OnLastModifyImpl onLastModify =
							new OnLastModifyImpl(false);
					Category category = getCategoryByIdFromServer(id, onLastModify);

					loadCatNameToProducts(category);

					boolean modify = true;
					if (cat != null) {
						modify = cat.checkModify(category);
					}

					// The data is saved before the stamp, and listeners are notified for this id
					// only after both are saved.
					if (modify) {
						category.saveToDb(null, null);
						onLastModify.save();
						Utils.sendUpdateCategories(id, false);
					} else {
						// An unchanged home category is handled like the not-modified case and
						// only logged.
						throw new ClientProtocolException();
					}
				} catch (SQLiteConstraintException sqe) {
					// A constraint failure is tolerated only for the home category; for any other
					// id it is rethrown out of the background task.
					if (id != -1) {
						throw sqe;
					} else {
						L.e("category ", id, " not modify");
					}
				} catch (ClientProtocolException cpe) {
					L.e("category ", id, " not modify");
				} catch (Exception e) {
					L.e(e);
				}
			}
		});
	}

	/**
	 * Same pattern as checkNewCategory with the key "prod_"; a fetched product always replaces the
	 * stored one.
	 */
	private static void checkNewProduct(final long id) {
		// concurrent requests prevention
		if (Utils.isIfModifyRequestContains("prod_", id)) return;
		Utils.addIfModifyRequest("prod_", id);

		BackgroundHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				try {
					OnLastModifyImpl onLastModify =
							new OnLastModifyImpl(false);
					Product product = Requester.getProductById(id, onLastModify);
					loadCatNameToProduct(product, -1, null);
					product.saveToDb(null, null);
					onLastModify.save();
					Utils.sendUpdateProduct(id, false);
				} catch (ClientProtocolException e) {
					// product not modified: refresh only its related articles
					SfArticle[] sfArticles =
							Requester.getProductRelatedSfArticles(id);
					if (sfArticles != null) {
						Product product = Database.getInst().getProductById(id);
						product.loadFullInfo();
						product.relatedArticles = sfArticles;
						product.saveToDb(null,null);
						Utils.sendUpdateProduct(id, false);
					}

					L.e("product ", id, " not modify");
				} catch (Exception e) {
					L.e(e);
				}
			}
		});
	}

	/**
	 * Получение категории
	 */
	public static Category getCategoryById(long id) {
		// Delegates with updateFileInfo true; any failure is logged and becomes null.
		try {
			return getCategoryById(id, true);
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	public static Category getCategoryById(long id, boolean updateFileInfo) {
		try {
			return getCategoryByIdThrowable(id, updateFileInfo);
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	/**
	 * Получение категории
	 */
	public static Category getCategoryByIdThrowable(long id) throws URISyntaxException, ApiException, JSONException, IOException {
		return getCategoryByIdThrowable(id, true);
	}
	
	public static Category getCategoryByIdThrowable(long id, boolean updateFileInfo) throws URISyntaxException, ApiException, JSONException, IOException {
		/**
		 * Если избранное, то идем отдельным путем, так как оно в базу не сохраняется
		 */
		if (id == -2L) {
			return getFavourites();
		}

		Category output = null;
		/**
		 * Если включен режим использования локальной базы, то загружаем из базы
		 */
		if (!ONLY_FROM_SERVER) {
			output = Database.getInst().getCategoryById(id);
			// A short record counts as a miss and falls through to the server request below.
			if (output != null && !output.isShort()) {
				L.e(">>> DB " + id);
				checkNewCategory(id);

				if (output.products != null) {
					// clearProducts is derived from products on both the database and server
					// paths, so callers see it set either way.
					output.clearProducts = Utils.getClearProductsSorted(output.products);
				}

				return output;
			} else {
				L.e(">>> SERVER " + id);
			}
		}

		// isFirst true makes getLastModifyUrl return null, so no stored stamp is offered, and
		// save() stores nothing when no url was reported.
		OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);
		/**
		 * Запрос через сервер
		 */
		output = getCategoryByIdFromServer(id, onLastModify);

		// Callers pass false from the name and parent lookups, which keeps those lookups from
		// starting further category lookups for product names.
		if (updateFileInfo) {
			loadCatNameToProducts(output);
		}

		/**
		 * Если включен режим использования локальной базы, то сохраняем в базу
		 */
		if (!ONLY_FROM_SERVER) {
			output.saveToDb(null, null);
			onLastModify.save();
		}

		if (output.products != null) {
			output.clearProducts = Utils.getClearProductsSorted(output.products);
		}

		return output;
	}

	public static ProductAnswer getProductAnswerById(long id) {
		OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);

		try {
			// Server only: returns null when offline or on any exception. An answer with an error
			// is returned unsaved.
			if (ReceiverConnectivity.getInternetAvailable()) {
				ProductAnswer productAnswer = Requester.getProductAnswerById(id, onLastModify);

				if (!productAnswer.hasError()) {
					loadRelatedProduct(productAnswer.product);
					loadCatNameToProduct(productAnswer.product, -1, null);
					loadParentCategoriesIfNeeded(productAnswer.product.mainCategoryId);
					productAnswer.product.saveToDb(null, null);
					onLastModify.save();
				}

				return productAnswer;
			}
		} catch (Exception e) {
			L.e(e);
		}

		return null;
	}

	/**
	 * Получение информации о продукте
	 */
	public static ProductAnswer getProductAnswerByIdThrowable(long id) throws URISyntaxException, ApiException, JSONException, IOException {
		return getProductAnswerByIdThrowable(id,false);
	}
	
	public static ProductAnswer getProductAnswerByIdThrowable(long id, boolean forseByServer) throws URISyntaxException, ApiException, JSONException, IOException {
		Product output = null;
		/**
		 * Если включен режим использования локальной базы, то загружаем из базы
		 */
		if (!ONLY_FROM_SERVER) {
			output = Database.getInst().getProductById(id);
			if (output != null && !output.isShort()) {

				// With forseByServer, a stored full product whose media needs reloading is fetched
				// again; that answer is returned whether or not it has an error.
				if (forseByServer && output.needReloadMedia()) {
					L.e(">>> SERVER " + id);
					OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);
					ProductAnswer productAnswer = Requester
							.getProductAnswerById(id, onLastModify);

					if (!productAnswer.hasError()) {
						Product temp = productAnswer.product;

						loadRelatedProduct(temp);
						loadCatNameToProduct(temp, -1, null);
						loadParentCategoriesIfNeeded(temp.mainCategoryId);
						temp.saveToDb(null, null);
						onLastModify.save();
					}
					return productAnswer;

				} else {
					L.e(">>> DB " + id);
					checkNewProduct(id);
					// The cached product is wrapped in a ProductAnswer and refreshed in the
					// background.
					return new ProductAnswer(output, null);
				}
			} else {
				L.e(">>> SERVER " + id);
			}
		}

		OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);

		ProductAnswer productAnswer = Requester.getProductAnswerById(id,
				onLastModify);

		// An error answer is returned without saving anything or storing a stamp.
		if (!productAnswer.hasError()) {
			Product temp = productAnswer.product;

			loadRelatedProduct(temp);
			loadCatNameToProduct(temp, -1, null);
			loadParentCategoriesIfNeeded(temp.mainCategoryId);
			temp.saveToDb(null, null);
			onLastModify.save();
		}

		return productAnswer;
	}

	
	/**
	 * Получение информации о продукте
	 */
	public static Product getShortProduct(long id) {
		try {
			// A stored record from the two-argument lookup is returned as is. On a miss, the
			// server answer is saved without names or related products and with no last-modified
			// callback, so no stamp is stored.
			Product output = Database.getInst().getProductById(id, false);
			if (output != null) {
				return output;
			}
			
			ProductAnswer productAnswer = Requester.getProductAnswerById(id, null);
			if (productAnswer != null && !productAnswer.hasError()){
				if(productAnswer.product!= null){
					productAnswer.product.saveToDb(null, null);
				}
				return productAnswer.product;
			}
		} catch (Exception e) {
			L.e(e);
		}
		
		return null;
	}

	/**
	 * Получение информации о продукте
	 */
	public static Product getProductById(long id) {
		try {
			return getProductByIdThrowable(id);
		} catch (Exception e) {
			L.e(e);
			return null;
		}
	}

	/**
	 * Получение информации о продукте
	 */
	public static Product getProductByIdThrowable(long id) throws URISyntaxException, ApiException, JSONException, IOException {
		return getProductByIdThrowable(id,false);
	}
	
	public static Product getProductByIdThrowable(long id,boolean forseByServer) throws URISyntaxException, ApiException, JSONException, IOException {
		Product output = null;
		/**
		 * Если включен режим использования локальной базы, то загружаем из базы
		 */
		if (!ONLY_FROM_SERVER) {
			output = Database.getInst().getProductById(id);
			if (output != null && !output.isShort()) {
				
				// Mirrors getProductAnswerByIdThrowable but returns the product itself, so server
				// errors surface as exceptions instead of an error answer.
				if (forseByServer&&output.needReloadMedia()) {
					L.e(">>> SERVER " + id);
					OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);
					// Запрос через сервер
					output = Requester.getProductById(id, onLastModify);

					loadRelatedProduct(output);
					loadCatNameToProduct(output, -1, null);
					loadParentCategoriesIfNeeded(output.mainCategoryId);
					output.saveToDb(null, null);
					onLastModify.save();
					return output;
				} else {
					L.e(">>> DB " + id);
					checkNewProduct(id);
					return output;
				}
			} else {
				L.e(">>> SERVER " + id);
			}
		}

		OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);
		// Запрос через сервер
		output = Requester.getProductById(id, onLastModify);

		// Enrichment order: related stubs are swapped for stored records, names are filled, and
		// ancestors are loaded before the product and then its stamp are saved.
		loadRelatedProduct(output);
		loadCatNameToProduct(output, -1, null);
		loadParentCategoriesIfNeeded(output.mainCategoryId);
		output.saveToDb(null, null);
		onLastModify.save();

		return output;
	}

	/**
	 * Each related product stub is replaced by its database record when one exists; stubs with no
	 * stored record stay as they are.
	 */
	public static void loadRelatedProduct(final Product product) {
		if (product.hasRelatedProducts()) {
			for (int i = 0; i < product.relatedProducts.length; i++) {
				Product rl = Database.getInst().getProductById(
						product.relatedProducts[i].getId());
				if (rl != null) {
					product.relatedProducts[i] = rl;
				}
			}
		}
	}

	private static Category getCategoryByIdFromServer(long id,
			BaseRequester.OnLastModifyUrl onLastModify) throws JSONException, ApiException, IOException, URISyntaxException {

		Category category = null;

		/**
		 * Если получаем главную страницу категорий, то запрашиваем соответсвующее API
		 */
		if (-1L == id) {
			// The synthetic home category carries the listing's promos and top categories as
			// subcategories and has no products.
			Requester.GetCategoriesResult result = Requester.getCategories(onLastModify);
			// Создаем искусственную категорию, где положим все категории
			category = new Category(-1L, result.promos, "Home",
					null, null, result.categories, null, false);
		} else {
			category = Requester.getCategoryById(id, onLastModify);
		}
		
		return category;
	}


	/* загрузка имен для продуктов */
	private static void loadCatNameToProducts(Category category) {
		// Fills mainCategoryName on each product from this category when ids match, then saves the
		// category.
		if (category.products != null) {
			for (Product product : category.products) {
				loadCatNameToProduct(product, category.id, category.getText());
			}
		}

		category.saveToDb(null, null);
	}


	/**
	 * Related products first get names from a lookup of their own main category. A product whose
	 * mainCategoryId equals a non-negative catId takes catName directly. Otherwise a lookup runs
	 * only for a positive mainCategoryId and sets null if it fails. Example: catId -1 with
	 * mainCategoryId 5 looks up category 5.
	 */
	public static void loadCatNameToProduct(Product product, long catId, String catName) {
		if (product == null) {
			return;
		}

		if (product.hasRelatedProducts()) {
			for (int i = 0; i < product.relatedProducts.length; i++) {
				Product relatedProduct = product.relatedProducts[i];
				Category category = getCategoryById(relatedProduct.mainCategoryId, false);
				if (category != null) {
					loadCatNameToProduct(relatedProduct, category.getId(), category.getText());
				}
			}
		}

		if (catId >=0 && catId == product.mainCategoryId) {
			product.mainCategoryName = catName;
		} else {
			if (product.mainCategoryId > 0) {
				Category category = getCategoryById(product.mainCategoryId, false);
				product.mainCategoryName = category == null ? null : category.getText();
			}
		}
	}

	/**
	 * Loads each ancestor through getCategoryById, which stores server results, until an id of 0
	 * or a parentId of 0 is reached; a lookup returning null ends the walk.
	 */
	private static void loadParentCategoriesIfNeeded(long categoryId) {
		Category category = null;
		if (categoryId == 0) {
			category = null;
		} else {
			category = getCategoryById(categoryId);
		}
		if (category != null && category.parentId != 0) {
			loadParentCategoriesIfNeeded(category.parentId);
		}

	}

	// ------------------------------------------------------------
	// REPOS
	// ------------------------------------------------------------

	/**
	 * Получение данных для сравнения
	 */
	public static Category getProductsCompareInCategory(long categoryId) {
		// Keeps, in the category's order, only the products whose ids the database lists as
		// compared for this category, inside a new Category that copies the other fields. Returns
		// null when the category or its products are missing.
		Category category = getCategoryById(categoryId);
		if (category != null && category.products != null) {
			List<Product> products = new ArrayList<Product>();

			List<Long> ids = Database.getInst().getCompareProducts(categoryId);
			for (Product product : category.products) {
				if (ids.contains(product.id)) {
					products.add(product);
				}
			}

			return new Category(category.id, category.promos, category.title,
					category.image, category.icon, category.subCategories,
					products.toArray(new Product[products.size()]),
					category.allowFilter);
		}

		return null;
	}

	public static FilterAnswer getFilterAnswer(long categoryId, CachedRequest.OnModifiedCallback<FilterAnswer> callback) {
		// The cache key is "filters_" plus the category id.
		return new FilterAnswerCachedRequest(categoryId, callback).execute();
	}

	private static class FilterAnswerCachedRequest extends CachedRequest<FilterAnswer> {
		private long categoryId;

		public FilterAnswerCachedRequest(long categoryId, CachedRequest.OnModifiedCallback<FilterAnswer> callback) {
			super("filters_" + categoryId, callback);
			this.categoryId = categoryId;
		}

		@Override
		protected void storeToCache(FilterAnswer object) {
			if (object != null) {
				Database.getInst().storeFilterAnswer(categoryId, object);
			}
		}

		@Override
		protected FilterAnswer getFromCache() {
			return null;
		}

		/**
		 * A server failure is logged and becomes null, and storeToCache ignores null, so a failure
		 * stores nothing.
		 */
		@Override
		protected FilterAnswer getFromServer(BaseRequester.OnLastModifyUrl onLastModify) {
			try {
				return Requester.getFilterAnswer(categoryId, onLastModify);
			} catch (Exception e) {
				L.e(e);
				return null;
			}
		}
	}

	/**
	 * Фильтруем данные
	 *
	 */
	public static FilterAnswer filter(long categoryId, ActiveFilters selectedFilters) {

		// Offline, or when the server call throws, products are filtered in the database using the
		// selected filters' map; otherwise the server result is returned unchanged.
		if (!ReceiverConnectivity.getInternetAvailable()) {
			return Database.getInst().filterProducts(categoryId, selectedFilters.getMap());
		}

		try {
			return Requester.filter(categoryId, selectedFilters);
		} catch (Exception e) {
			L.e(e);
			return Database.getInst().filterProducts(categoryId,
					selectedFilters.getMap());
		}

	}

	/**
	 * удаляем продукт
	 */

	public static void removeProduct(long categoryId, long productId) {
		
		// The row is removed before updateCache is called with the same category and product ids.
		Database.getInst().removeProduct(productId, categoryId);

		Database.getInst().updateCache(categoryId,productId);
	}

	/**
	 * удаляем статью
	 */
	public static void removeSfArticle(long articleId){
		Database.getInst().removeSfArticle(articleId);
		Database.getInst().updateCache(articleId);
	}

	public static MainScreenAnswer getMainScreenAnswer() {
		OnLastModifyImpl onLastModify = new OnLastModifyImpl(true);

		try {
			// Server only: returns null offline or on exception, and stores the stamp only for an
			// answer without error.
			if (ReceiverConnectivity.getInternetAvailable()) {

				MainScreenAnswer mainScreenAnswer = Requester.getMainScreenAnswer(onLastModify);

				if (!mainScreenAnswer.hasError()) {
					onLastModify.save();
				}

				return mainScreenAnswer;
			}
		} catch (Exception e)  {
			L.e(e);
		}

		return null;
	}


	/**
	 * Получить заказы
	 *
	 * @param isCache взять заказы из кеша
	 */
	@Deprecated
	public static List<Order> getOrders(boolean isCache){
		OrdersCache o = OrdersCache.getInstance();
		// true reads only OrdersCache. Otherwise the server list is added to the cache when
		// non-null; if the request throws, the initial empty list is returned.
		if(isCache) {
			return o.getOrders();
		}else{
			List<Order> list =  new ArrayList<>();
			try {
				list= Requester.getOrders();
				if(list!= null){
					o.addOrders(list);
				}
			} catch (Exception e) {
				L.e(e);
			}

			return list;
		}
	}


	public static List<Order> getUserOrders(){
		return getUserOrders(false);
	}
	public static List<Order> getUserOrders(boolean full){
		// A failed request is only logged, and the result always comes from the database, so
		// stored orders are still returned. full selects full or short records.
		try {
			List<Order> list = Requester.getOrders();
			Database.getInst().saveOrders(list);
		}catch (Exception e){
			L.e(e);
		}

		return full ? Database.getInst().getOrders() : Database.getInst().getOrdersShort();
	}


	/**
	 *
	 * Сравнение для сортировки
	 *
	 */
	public static class SortProducts implements Comparator<Product> {
		@Override
		public int compare(Product lhs, Product rhs) {
			// Ascending by position_value. Equal positions compare as 0, and Arrays.sort on
			// objects is stable, so equal items keep their current order.
			return lhs.position_value > rhs.position_value ? 1 : (lhs.position_value < rhs.position_value ? -1 : 0);
		}
	}



	/**
	 * Holds the url and last-modified value the requester reports during one request, so the
	 * caller can store them after the data is saved. save() stores only a non-null lastMod, and
	 * with isFirst it also needs a reported url.
	 */
	public static class OnLastModifyImpl implements BaseRequester.OnLastModifyUrl {
		private final boolean isFirst;
		public String url,lastMod;

		public OnLastModifyImpl(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		public void onLastModifyUrl(String url,String lastMod) {
			this.url = url;
			this.lastMod=lastMod;
		}

		@Override
		public String getLastModifyUrl(String url) {
			// A first request, or server-only mode, gets null, so no stored stamp is used.
			if(isFirst||ONLY_FROM_SERVER)
				return null;

			return Database.getInst().getLastModify(url);
		}

		public void save() {
			if(isFirst&&url==null)
				return;
			if((lastMod!=null))
				Database.getInst().saveLastModify(url,lastMod);
		}
	}

}
