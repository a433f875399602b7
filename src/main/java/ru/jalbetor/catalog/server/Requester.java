/*
 * Wraps the catalog server's HTTP API as static calls for the rest of the app. Each call takes an
 * endpoint path from the METHOD_ constants and adds parameters through RequestBuilder, either as a
 * query string from build() or as a body from buildPost(). It sends the request through the
 * inherited BaseRequester helpers, checks the response's "status" field and turns the JSON into
 * model objects. Several calls also write their results to the Database and Settings singletons.
 * Most calls throw ApiException when status is not "ok", while some return null instead. The app
 * token is read from Settings and created on first need by getOrRegUser, and stat URLs that fail
 * to send are queued in the database and resent after the next success.
 */
package ru.jalbetor.catalog.server;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.androidbus.core.Bus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.Answer;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.FilterItem;
import ru.jalbetor.catalog.model.MainScreenAnswer;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.ProductAnswer;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.model.Review;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.model.User;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.model.VersionInfo;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleAnswer;
import ru.jalbetor.catalog.model.sfiles.SfArticleCategory;
import ru.jalbetor.catalog.model.sfiles.SfArticleComment;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;
import ru.jalbetor.catalog.model.support.Article;
import ru.jalbetor.catalog.model.support.Instruction;
import ru.jalbetor.catalog.model.support.SupportAnswer;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.SearchContainer;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.ThemesContainer;
import ru.jalbetor.catalog.utils.Utils;

/**
 * Has only static members, so every call shares the inherited helpers (getBaseUrl,
 * requestGetJsonObject, requestStringGet, requestPutStrings, requestPostStrings, requestGetHead)
 * and the global Settings and Database state; no instance is ever created here.
 */
public class Requester extends BaseRequester {

    /**
     * Endpoint paths appended to getBaseUrl(). Entries with %d or %s are String.format templates
     * that need an id before use. METHOD_MOBILE_ORDER already carries its own query string, so it
     * is formatted directly into the URL rather than passed through RequestBuilder.
     */
    public static final String METHOD_USER = "user";
    public static final String METHOD_VERSION = "version";
    public static final String METHOD_SUBSCRIBE = "subscribe";
    public static final String METHOD_STAT = "stat";
    public static final String METHOD_DEVICE_TOKEN = "device_token";
    public static final String METHOD_REVIEW_SETTING = "review/setting";
    public static final String METHOD_REVIEW_SAVE = "review/save";
    public static final String METHOD_CHECK_VERSION = "check_version";
    public static final String METHOD_PRODUCT = "product";
    public static final String METHOD_CATEGORIES = "categories";
    public static final String METHOD_NEWS = "news";
    public static final String METHOD_OFFERS = "offers";
    public static final String METHOD_MAINSCREEN = "mainscreen";
    public static final String METHOD_PRODUCTS = "products";
    public static final String METHOD_CATEGORY = "category";
    public static final String METHOD_SUPPORT_CATEGORY = "service/support/category";
    public static final String METHOD_SUPPORT_PRODUCT = "service/support/product";
    public static final String METHOD_SUPPORT = "service/support";
    public static final String METHOD_INSTRUCTION = "service/instruction";
    public static final String METHOD_SF_ARTICLE_CATEGORIES = "articles/categories";
    public static final String METHOD_SF_ARTICLE_CATEGORY = "articles/category";
    public static final String METHOD_SF_ARTICLE_ITEM = "articles/article";
    public static final String METHOD_SF_ARTICLE_COMMENTS = "articles/comments";
    public static final String METHOD_SF_ARTICLE_ADD_FAVORITES = "articles/%d/like";
    public static final String METHOD_SF_ARTICLE_REMOVE_FAVORITES = "articles/%d/dislike";
    public static final String METHOD_SF_ARTICLE_SEND_COMMENT = "articles/comment";
    public static final String METHOD_PRODUCTS_RELATED_SF_ARTICLES = "product/%d/articles";
    public static final String METHOD_PRODUCT_SEND_COMMENT = "product/comment";
    public static final String METHOD_PRODUCT_OFFERS = "product/%d/offers";
    public static final String METHOD_SERVICE_CENTRES = "service/service_centers";
    public static final String METHOD_CITIES = "service/cities/";
    public static final String METHOD_FEEDBACK_INFO = "order/contacts/";
    public static final String METHOD_STORES = "service/stores";
    public static final String METHOD_URL = "favorite/url/";

    public static final String METHOD_MOBILE_USER_LOGIN = "mobile/user/login/";
    public static final String METHOD_MOBILE_SA_LOGIN = "mobile/sa/login/";
    public static final String METHOD_MOBILE_USER_PASSWORD_RECOVER = "mobile/user/password/recover/";
    public static final String METHOD_MOBILE_CONFIRM_EMAIL = "mobile/user/send/confirm/";
    public static final String METHOD_MOBILE_USER_SOCIAL_LOGIN = "mobile/social/login/";
    public static final String METHOD_MOBILE_USER_SOCIAL_REGISTER = "mobile/social/register/";
    public static final String METHOD_MARKET = "market";
    public static final String METHOD_MOBILE_USER = "mobile/user/";
    public static final String METHOD_MOBILE_ORDER_ONE_CLICK = "mobile/orderoneclick/";
    public static final String METHOD_MOBILE_ORDER_ID = "mobile/order/%s";
    public static final String METHOD_MOBILE_ORDER = "mobile/order/?timestamp=%d";
    public static final String METHOD_DOWNLOAD = "download";
    public static final String METHOD_SPECIFICATIONS = "specifications";
    public static final String METHOD_AGREEMENTS = "toc";
    public static final String METHOD_SEARCH = "search";

    /**
     * Names of query and form parameters given to RequestBuilder.putParam. PARAM_ACCESS_TOKEN and
     * PARAM_TOKEN share the value "token", and PARAM_ENABLE is put once for each enabled theme in
     * saveThemes.
     */
    public static final String PARAM_OS = "os";
    public static final String PARAM_ID = "id";
    public static final String PARAM_APP_TOKEN = "app_token";
    public static final String PARAM_ACCESS_TOKEN = "token";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_SCREEN_NAME = "screen_name";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_NOTIFICATIONS = "notifications";
    public static final String PARAM_ENABLE = "enable[]";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_DATE_TIME = "date_time";
    public static final String PARAM_DATE_TIME_ZONE = "tz";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_STAR = "star";
    public static final String PARAM_DEVICE_MODEL = "device_model";
    public static final String PARAM_SEARCH_STR = "search_string";
    public static final String PARAM_MARKET_ID = "market_id";
    public static final String PARAM_HASH = "hash";
    public static final String PARAM_SOCIAL_TYPE = "type";

    public static final String PARAM_NAME = "name";
    public static final String PARAM_PRODUCTS = "favoriteProducts";
    public static final String PARAM_SUBSCRIBE_PRICE_CHANGES = "isSubscribedOnPriceChanges";

    /**
     * Keys read from response JSON. CATEGORIES is also used as a request parameter in
     * loadHasUpdateDate, and ARTICLES and SF_ARTICLES hold the same string.
     */
    public static final String APP_TOKEN = "app_token";
    public static final String CATEGORIES = "categories";
    public static final String CATEGORIES_LOAD_CATALOG = "categories[]";
    public static final String CATEGORY = "category";
    public static final String PRODUCT = "product";
    public static final String PRODUCTS = "products";
    public static final String NOTIFICATIONS = "notifications";
    public static final String THEMES = "themes";
    public static final String FORBIDDEN_VERSIONS = "forbidden_versions";
    public static final String MAIN_PROMO = "main_promo";
    public static final String PURCHASE_TURNED_ON = "PurchaseTurnedOn";
    public static final String TOC = "toc";
    public static final String DATA = "data";
    public static final String ARTICLES = "articles";
    public static final String SF_ARTICLES = "articles";
    public static final String CITIES = "cities";
    public static final String URL = "url";
    public static final String SPECIFICATIONS = "specifications";
    /**
     * Shared Gson with default settings, used by getInstruction; getSearchResult builds its own
     * Gson per call.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Получаем список секций статей службы поддержки Samsung File
     */
    public static SfArticleCategory[] getSfArticleCategories() throws URISyntaxException, ApiException, JSONException, IOException {
        // Three-way status handling, used by the article getters: "ok" returns data, "failed"
        // returns null, and any other value, including a missing status, throws ApiException.
        RequestBuilder builder = new RequestBuilder(METHOD_SF_ARTICLE_CATEGORIES);
        SfArticleAnswer answer = requestArticlesAnswerGet(getBaseUrl() + builder.build(), null);
        if ("ok".equals(answer.status)) {
            Database.getInst().storeSfArticleCategories(answer.sf_categories);
            // Each promo's init() runs before the promos are stored, so the database receives
            // promos that are already initialised; categories are stored before the promos.
            for (SfArticlePromo promo : answer.sf_promo) {
                promo.init();
            }
            Database.getInst().storeSfArticlesPromos(answer.sf_promo);
            return answer.sf_categories;
        } else if ("failed".equals(answer.status)) {
            return null;
        } else {
            throw new ApiException();
        }
    }

    /**
     * Получаем список статей Samsung File переданный по id категории
     */
    public static SfArticle[] getSfArticleCategoryById(long category_id) throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder(METHOD_SF_ARTICLE_CATEGORY);
        // The result is stored under the requested category_id, not under an id taken from the
        // response.
        builder.putParam(PARAM_ID, category_id);
        SfArticleAnswer answer = requestArticlesAnswerGet(getBaseUrl() + builder.build(), null);
        if ("ok".equals(answer.status)) {
            Database.getInst().storeSfArticles(category_id, answer.sf_articles);
            return answer.sf_articles;
        } else if ("failed".equals(answer.status)) {
            return null;
        } else {
            throw new ApiException();
        }
    }

    /**
     * Получить полную версию статьи по id статьи
     */
    public static SfArticle getSfArticleById(long article_id) throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder(METHOD_SF_ARTICLE_ITEM);
        builder.putParam(PARAM_ID, article_id);
        SfArticleAnswer answer = requestArticlesAnswerGet(getBaseUrl() + builder.build(), null);
        // Unlike the list getters, a single full article is returned without being written to the
        // database.
        if ("ok".equals(answer.status)) {
            return answer.sf_article;
        } else if ("failed".equals(answer.status)) {
            return null;
        } else {
            throw new ApiException();
        }
    }

    /**
     * Получить список комментариев статьи
     */
    public static SfArticleComment[] getSfArticleComments(long article_id, long from_id) throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder(METHOD_SF_ARTICLE_COMMENTS);
        // Requests pages of at most 10 comments. A negative from_id sends no from_id parameter at
        // all.
        builder.putParam("article_id", article_id);
        builder.putParam("limit", 10);
        if(from_id >= 0) {
            builder.putParam("from_id", from_id);
        }
        SfArticleAnswer answer = requestArticlesAnswerGet(getBaseUrl() + builder.build(), null);
        // Only "ok" is accepted here; "failed" throws ApiException instead of returning null as
        // the other article getters do.
        if ("ok".equals(answer.status)) {
            return answer.sf_comments;
        } else {
            throw new ApiException();
        }
    }

    /**
     * Отправить комментарий по статье
     */
    public static void sendSfArticleComment(long article_id, String name, String text) throws ApiException, JSONException, IOException, URISyntaxException {
        RequestBuilder builder = new RequestBuilder(METHOD_SF_ARTICLE_SEND_COMMENT);
        // The JSON body is built by hand. JSONObject.quote escapes and wraps name and text, so a
        // name like He said "hi" becomes "He said \"hi\"" and the body stays valid JSON.
        // article_id is a number and goes in unquoted.
        final String post_data = "{ " +
                "\"sf_comment\": { " +
                "\"article_id\": " + article_id + ", " +
                "\"name\": " + JSONObject.quote(name) + ", " +
                "\"text\": " + JSONObject.quote(text) +
                " } }";
        // getMethod() gives the bare path with no query string, because all data travels in the
        // PUT body.
        final String url = getBaseUrl() + builder.getMethod();
        // The reply must parse as JSON with status "ok"; otherwise it is logged and ApiException
        // is thrown. A non-JSON reply makes the JSONObject constructor throw JSONException
        // instead.
        JSONObject jObj = new JSONObject(requestPutStrings(url, post_data));
        if (!"ok".equals(jObj.optString("status"))) {
            L.e(jObj);
            throw new ApiException();
        }
    }

    /**
     * Отправить комментарий по товару
     */
    public static void sendProductComment(long productId, String userNickname, String reviewText, int rating) throws ApiException, JSONException, IOException, URISyntaxException {
        RequestBuilder builder = new RequestBuilder(METHOD_PRODUCT_SEND_COMMENT);
        // Same hand-built approach as article comments, but as a flat object. rating is sent as a
        // JSON string, so a rating of 4 gives "rating": "4".
        final String post_data = "{ " +
                "\"productId\": " + productId + ", " +
                "\"userNickname\": " + JSONObject.quote(userNickname) + ", " +
                "\"reviewText\": " + JSONObject.quote(reviewText) + ", " +
                "\"rating\": \"" + rating + "\"" +
                " }";
        final String url = getBaseUrl() + builder.getMethod();
        JSONObject jObj = new JSONObject(requestPutStrings(url, post_data));
        if (!"ok".equals(jObj.optString("status"))) {
            L.e(jObj);
            throw new ApiException();
        }
    }

    /**
     * Добавить в/удалить из избранное статью Samsung File
     */
    public static void sendSfArticleLikeStat(long article_id, boolean add_to_favorites) throws ApiException, JSONException, IOException, URISyntaxException {
        String method;
        // The article id fills the %d of the chosen template. For example, id 42 with
        // add_to_favorites false gives the path articles/42/dislike.
        if (add_to_favorites)
            method = String.format(METHOD_SF_ARTICLE_ADD_FAVORITES, article_id);
        else
            method = String.format(METHOD_SF_ARTICLE_REMOVE_FAVORITES, article_id);
        RequestBuilder builder = new RequestBuilder(method);
        // PUT with an empty body; the path alone carries the action.
        JSONObject jObj = new JSONObject(requestPutStrings(getBaseUrl() + builder.build(), ""));
        if (!"ok".equals(jObj.optString("status"))) {
            L.e(jObj);
            throw new ApiException();
        }
    }

    public static MainScreenAnswer getMainScreenAnswer(BaseRequester.OnLastModifyUrl onLastModifyUrl) throws IOException, JSONException, ApiException, URISyntaxException {
        // Passes the RequestBuilder itself and the caller's onLastModifyUrl callback to the
        // inherited helper, and leaves all status handling to MainScreenAnswer.create.
        return MainScreenAnswer.create(requestGetJsonObject(new RequestBuilder(METHOD_MAINSCREEN), onLastModifyUrl, 0));
    }

    public static News[] getNews() throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder(METHOD_NEWS);
        final Answer answer = requestAnswerGet(getBaseUrl() + builder.build(), null);
        if (!"ok".equals(answer.status)) {
            throw new ApiException();
        }
        // Every item is flagged isNews before storing, and storeNews receives true. getOffers
        // stores the same News type with false and without setting the flag.
        for (int i = 0; i < answer.articles.length; i++) {
            answer.articles[i].isNews = true;
        }
        Database.getInst().storeNews(answer.articles, true);
        return answer.articles;
    }

    public static News[] getOffers() throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder builder = new RequestBuilder(METHOD_OFFERS);
        final Answer answer = requestAnswerGet(getBaseUrl() + builder.build(), null);
        if (!"ok".equals(answer.status)) {
            throw new ApiException();
        }
        // Offers go to the same news storage and are then also linked to products through
        // storeOffersToProd, in that order.
        Database.getInst().storeNews(answer.articles, false);
        Database.getInst().storeOffersToProd(answer.articles);
        return answer.articles;
    }

    public static String getAgreement() throws IOException, URISyntaxException, JSONException, ApiException {
        RequestBuilder builder = new RequestBuilder(METHOD_AGREEMENTS);
        // A missing toc key yields an empty string through optString rather than an error.
        final JSONObject jObj = requestGetJsonObject(builder, null, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        return jObj.optString(TOC);
    }

    public static SfArticle[] getProductRelatedSfArticles(long product_id) {
        // Any failure, including network errors and ApiException, is swallowed and reported as
        // null. A product load therefore never fails just because its related articles could not
        // be fetched.
        try {
            String method = String.format(METHOD_PRODUCTS_RELATED_SF_ARTICLES, product_id);
            RequestBuilder builder = new RequestBuilder(method);
            JSONObject jObj = requestGetJsonObject(builder, null, 0);
            return Utils.optArticles(jObj, Requester.ARTICLES);
        } catch (Exception e) {
            return null;
        }
    }

    public static ProductAnswer getProductAnswerById(long product_id, BaseRequester.OnLastModifyUrl onLastModifyUrl) throws IOException, JSONException, ApiException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_PRODUCTS);
        builder.putParam(PARAM_ID, product_id);
        final JSONObject jObj = requestGetJsonObject(builder, onLastModifyUrl, 0);
        // ProductAnswer parses the response and reports errors itself. Related articles are
        // fetched in a second request only when there is no error; if that request fails,
        // relatedArticles stays null.
        ProductAnswer answer = new ProductAnswer(jObj);
        if (!answer.hasError()) {
            answer.product.relatedArticles = getProductRelatedSfArticles(product_id);
        }
        return answer;
    }

    public static Product getProductById(long product_id, BaseRequester.OnLastModifyUrl onLastModifyUrl) throws IOException, JSONException, ApiException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_PRODUCTS);
        builder.putParam(PARAM_ID, product_id);
        final JSONObject jObj = requestGetJsonObject(builder, onLastModifyUrl, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        // Built from the "product" object. Related articles come from a second request, and
        // position_value is then copied from the locally stored product with the same id, when one
        // exists, so the local value survives the refresh.
        Product product = new Product(jObj.optJSONObject("product"), 0);
        product.relatedArticles = getProductRelatedSfArticles(product_id);
        Product first = Database.getInst().getProductById(product.id, false);
        if (first != null) {
            product.position_value = first.position_value;
        }
        return product;
    }

    public static GetCategoriesResult getCategories(BaseRequester.OnLastModifyUrl onLastModifyUrl) throws IOException, JSONException, ApiException, URISyntaxException {
        RequestBuilder builder = new RequestBuilder(METHOD_CATEGORIES);
        final JSONObject jObj = requestGetJsonObject(builder, onLastModifyUrl, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        GetCategoriesResult result = new GetCategoriesResult();
        // Categories and main-screen promos are both read from the same response.
        result.categories = Utils.optCategories(jObj, Requester.CATEGORIES);
        result.promos = Utils.optPromos(jObj, Requester.MAIN_PROMO);
        return result;
    }

    public static Category getCategoryById(long category_id, BaseRequester.OnLastModifyUrl onLastModifyUrl) throws IOException, JSONException, ApiException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_CATEGORY);
        builder.putParam(PARAM_ID, category_id);
        final JSONObject jObj = requestGetJsonObject(builder, onLastModifyUrl, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        // Same position_value carry-over from the local copy as in getProductById, keyed by the id
        // parsed from the response.
        final Category category = new Category(jObj.optJSONObject(CATEGORY), 0);
        Category first = Database.getInst().getCategoryById(category.id, false);
        if (first != null) {
            category.position_value = first.position_value;
        }
        return category;
    }

    public static Date loadHasUpdateDate(String categoryId) throws IOException, JSONException, ApiException, URISyntaxException {
        // The category string is sent as a single "categories" parameter, unlike load, which
        // splits it into categories[] entries.
        final RequestBuilder builder = new RequestBuilder(METHOD_DOWNLOAD);
        if (!TextUtils.isEmpty(categoryId)) {
            builder.putParam(CATEGORIES, categoryId);
        }
        try {
            // The string returned by requestGetHead is parsed with Utils.format. A ParseException
            // is logged and null is returned, while network and API errors propagate to the
            // caller.
            final String lastModified = requestGetHead(getBaseUrl() + builder.build(), null);
            L.e("last server update catalog ", lastModified);
            return Utils.format.parse(lastModified);
        } catch (ParseException e) {
            L.e(e);
        }
        return null;
    }

    public static Category[] load(final String categoryId) throws IOException, JSONException, ApiException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_DOWNLOAD);
        if (!TextUtils.isEmpty(categoryId)) {
            // Comma-separated ids become repeated categories[] parameters: "3,7" gives
            // categories[]=3 and categories[]=7. A null or empty id sends no category parameter at
            // all.
            final String[] split = categoryId.split(",");
            for (String id : split) {
                builder.putParam(CATEGORIES_LOAD_CATALOG, id);
            }
        }
        final Answer answer = requestAnswerGet(getBaseUrl() + builder.build(), null);
        if (!"ok".equals(answer.status)) {
            throw new ApiException();
        }
        // The current time is stored under "key_6" only after an "ok" answer. It is formatted with
        // the same Utils.format that loadHasUpdateDate uses to parse the server date.
        Settings.inst.storeStrValue("key_6", Utils.format.format(new Date()));
        return answer.categories;
    }

    public static SearchContainer getSearchResult(String searchStr) throws IOException, JSONException, ApiException, URISyntaxException {
        // Bypasses RequestBuilder and the inherited helpers. The URL is built by hand with the
        // query URL-encoded as UTF-8 (a space becomes +), a fixed user-agent header is added, and
        // a new OkHttpClient is made for each call. The body is parsed straight into
        // SearchContainer with no status check.
        Request request = new Request.Builder()
                .addHeader("user-agent", "catalog/2.6.25 (AndroidPhone; Android 11; MI 9 Build/RKQ1.200826.002)")
                .url(getBaseUrl() + "search?search_string=" + URLEncoder.encode(searchStr, "UTF-8"))
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return new Gson().fromJson(response.body().string(), SearchContainer.class);
    }

    public static ThemesContainer getThemes() throws IOException, JSONException, ApiException, URISyntaxException {
        // The no-argument form always refreshes local state.
        return getThemes(true);
    }

    public static ThemesContainer getThemes(final boolean isRefresh) throws ApiException, JSONException, IOException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_SUBSCRIBE);
        // The app token is added only when one is stored, so a device with no token still gets the
        // theme list.
        if (!TextUtils.isEmpty(Settings.inst.getAppToken()))
            builder.putParam(PARAM_APP_TOKEN, Settings.inst.getAppToken());
        final JSONObject jObj = requestGetJsonObject(builder, null, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        final ThemesContainer container = new ThemesContainer(Utils.optThemes(jObj, THEMES), Utils.optBoolean(jObj, NOTIFICATIONS));
        // With isRefresh false, the container is returned without touching the database or the
        // "key_13" setting.
        if (isRefresh) {
            Database.getInst().storeTheme(container.themes);
            Settings.inst.storeBoolValue("key_13", container.notificationsIsOn);
        }
        return container;
    }

    public static void saveThemes(Theme[] themes, boolean notificationsIsOn) throws IOException, JSONException, ApiException, URISyntaxException {
        final RequestBuilder builder = new RequestBuilder(METHOD_SUBSCRIBE);
        // Notifications are sent as 1 or 0. enable[] is added once for each theme with isOn set; a
        // null array or no enabled themes sends no enable[] entries.
        builder.putParam(PARAM_NOTIFICATIONS, notificationsIsOn ? 1 : 0);
        if (themes != null) {
            for (Theme theme : themes) {
                if (theme.isOn) {
                    builder.putParam(PARAM_ENABLE, theme.id);
                }
            }
        }
        // The app token is put here even when Settings holds none.
        builder.putParam(PARAM_APP_TOKEN, Settings.inst.getAppToken());
        // Parameters travel in the PUT body from buildPost(), while the URL is only the bare path.
        final JSONObject jObj = new JSONObject(requestPutStrings(getBaseUrl() + builder.getMethod(), builder.buildPost()));
        if (!"ok".equals(jObj.optString("status"))) {
            L.e(jObj);
            throw new ApiException();
        }
    }

    public static FilterAnswer getFilterAnswer(final long categoryId, OnLastModifyUrl onLastModifyUrl) throws IOException, URISyntaxException, JSONException {
        // Builds the path category/{id}/specifications by hand. There is no status check here;
        // FilterAnswer interprets the JSON.
        final String url = getBaseUrl() + Requester.CATEGORY + "/" + categoryId + "/" + SPECIFICATIONS;
        final JSONObject jObj = new JSONObject(requestStringGet(url, onLastModifyUrl));
        return new FilterAnswer(categoryId, jObj);
    }

    /**
     * фильтрация продуктов
     */
    public static FilterAnswer filter(final long categoryId, ActiveFilters activeFilters) throws IOException, URISyntaxException, JSONException {
        final String url = getBaseUrl() + Requester.CATEGORY + "/" + categoryId + "/" + SPECIFICATIONS + "?";
        final Map<Filter, Value[]> map = activeFilters.getMap();
        final Set<Filter> filters = map.keySet();
        final StringBuilder bufUrl = new StringBuilder();
        final int priceZero = 0;
        final String select = "select";
        // Each active filter appends one fragment followed by '&', so the final URL keeps a
        // trailing '&'. priceFrom and priceTo are reset to empty for every filter.
        for (Filter filter : filters) {
            String priceFrom = "";
            String priceTo = "";
            switch (filter.getType()) {
                case FilterItem.ITEM_PRICE:
                    // The price branch reads its values through activeFilters.getFilter, whereas
                    // the other branch reads map.get directly.
                    Value[] values = activeFilters.getFilter(filter);
                    // A price needs at least two values; with fewer, the switch breaks and only
                    // the separating '&' is appended.
                    if (Utils.isEmpty(values) || values.length <= 1) {
                        break;
                    }
                    for (Value value : values) {
                        // Value id 0 marks the lower bound and any other id the upper bound.
                        // Values named 100 (id 0) and 500 (id 1) give pricefrom=100&priceto=500. A
                        // non-numeric id makes Integer.parseInt throw an unchecked
                        // NumberFormatException that escapes this method.
                        if (Integer.parseInt(value.id) == priceZero) {
                            priceFrom = value.name;
                        } else {
                            priceTo = value.name;
                        }
                    }
                    bufUrl.append("pricefrom=");
                    bufUrl.append(priceFrom);
                    bufUrl.append('&');
                    bufUrl.append("priceto=");
                    bufUrl.append(priceTo);
                    break;
                default:
                    // The prefix is written before the empty check, so a filter with no values
                    // still produces filter[]=ID: with nothing after the colon.
                    bufUrl.append("filter[]=");
                    bufUrl.append(filter.id);
                    bufUrl.append(':');
                    Value[] list = map.get(filter);
                    if (list == null || list.length <= 0) {
                        break;
                    }
                    // Binary filters append select only when the first value's id is 1, giving
                    // filter[]=7:select; any other id leaves filter[]=7:.
                    if (filter.isBinary()) {
                        if (Integer.parseInt(list[0].id) == 1) {
                            bufUrl.append(select);
                        }
                    } else if (filter.isRange()) {
                        // Ranges use the same id-0 rule as price, giving filter[]=7:10~20. A
                        // missing bound stays empty, as in filter[]=7:~20.
                        for (Value item : list) {
                            if (Integer.parseInt(item.id) == priceZero) {
                                priceFrom = item.name;
                            } else {
                                priceTo = item.name;
                            }
                        }
                        bufUrl.append(priceFrom);
                        bufUrl.append('~');
                        bufUrl.append(priceTo);
                    } else {
                        // Ids are joined by commas and the last comma is removed. list is
                        // non-empty here, so the delete always hits that comma: ids 3 and 5 give
                        // filter[]=7:3,5.
                        for (Value value : list) {
                            bufUrl.append(value.id);
                            bufUrl.append(',');
                        }
                        bufUrl.delete(bufUrl.length() - 1, bufUrl.length());
                    }
                    break;
            }
            bufUrl.append('&');
        }
        // The fragments follow the URL's '?', and the request is sent without a last-modify
        // callback.
        final String json = requestStringGet(url + bufUrl.toString(), null);
        final JSONObject jObj = new JSONObject(json);
        return new FilterAnswer(categoryId, jObj);
    }

    public static Review getReviewSettings(BaseRequester.OnLastModifyUrl onLastModifyUrl) throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder requestBuilder = new RequestBuilder(METHOD_REVIEW_SETTING);
        String url = getBaseUrl() + requestBuilder.build();
        // Uses the caller's onLastModifyUrl. There is no status check; Utils.optReview reads the
        // "data" key.
        String json = requestStringGet(url, onLastModifyUrl);
        JSONObject jObj = new JSONObject(json);
        return Utils.optReview(jObj, DATA);
    }

    public static VersionInfo getVersionInfo() throws IOException, URISyntaxException, JSONException, ApiException {
        RequestBuilder requestBuilder = new RequestBuilder(METHOD_CHECK_VERSION);
        String app_token = Settings.inst.getAppToken();
        if (!TextUtils.isEmpty(app_token)) {
            // The app token is sent under "token" here, not "app_token". A status other than "ok"
            // returns null rather than throwing.
            requestBuilder.putParam(PARAM_ACCESS_TOKEN, app_token);
        }
        String url = getBaseUrl() + requestBuilder.build();
        JSONObject jObj = requestGetJsonObject(url, null, 0);
        if ("ok".equals(jObj.optString("status"))) {
            return new VersionInfo(jObj);
        }
        return null;
    }

    @Deprecated
    public static boolean sendStat(final String action, final String screenName) throws IOException, URISyntaxException,
            JSONException, ApiException {
        // Formats local wall time without a zone; the zone goes separately in the tz parameter.
        // The pattern kk gives hours in the range 1 to 24.
        SimpleDateFormat sd_format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

        final RequestBuilder builder = new RequestBuilder(METHOD_STAT);
        // getOrRegUser may first send a registration request if no app token is stored yet.
        builder.putParam(PARAM_APP_TOKEN, getOrRegUser());
        builder.putParam(PARAM_ACTION, action == null ? "" : action);
        builder.putParam(PARAM_SCREEN_NAME, screenName == null ? "" : screenName);
        builder.putParam(PARAM_DATE_TIME, sd_format.format(new Date()));
        builder.putParam(PARAM_DATE_TIME_ZONE, getTimeZone());
        // Queued stat URLs from the database are retried only after this fresh report succeeds. An
        // exception from any queued URL ends the loop and propagates to the caller.
        boolean sendOk = sendStatsUrl(getBaseUrl() + builder.build());
        if (sendOk) {
            for (String url : Database.getInst().getStatsUrl()) {
                sendStatsUrl(url);
            }
        }
        return sendOk;
    }

    @Deprecated
    private static boolean sendStatsUrl(String url) throws URISyntaxException, ApiException, JSONException, IOException {
        // On success the URL is removed from the queue, which does nothing for a URL that was
        // never queued. A non-ok status or any exception stores the URL, cut by prepareUrl, for
        // resending. The catch rethrows e, which precise rethrow allows because the try block
        // throws only the declared checked exceptions.
        boolean sendOk = false;
        try {
            JSONObject jObj = requestGetJsonObject(url, null, 0);
            sendOk = "ok".equalsIgnoreCase(jObj.optString("status", "failed"));
            if (sendOk) {
                Database.getInst().removeStatsUrl(url);
            } else {
                url = prepareUrl(url);
                Database.getInst().saveStatUrl(url);
            }
            return sendOk;
        } catch (Exception e) {
            url = prepareUrl(url);
            Database.getInst().saveStatUrl(url);
            throw e;
        }
    }

    private static String prepareUrl(String url) {
        // Drops everything from the first "&imei" onward, so stat?a=1&imei=5&b=2 becomes stat?a=1.
        // A URL without that text is returned unchanged.
        int pos = url.indexOf("&imei");
        if (pos != -1) {
            url = url.substring(0, pos);
        }
        return url;
    }

    private static String getTimeZone() {
        // SimpleDateFormat formats in the device default zone whatever the Calendar's GMT zone, so
        // the pattern "Z" yields the device offset, such as +0300.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        return formatTimeZone(localTime);
    }

    private static String formatTimeZone(String str) {
        try {
            // Turns the sign and hours into one part and the minutes into another: +0300 becomes
            // +3.0, +0530 becomes +5.30 and -0800 becomes -8.0. If the input is too short or not
            // numeric, the exception is logged and the input is returned unchanged.
            str = str.substring(0, 1) + Integer.parseInt(str.substring(1, 3)) + "." + Integer.parseInt(str.substring(3, 5));
        } catch (Exception e) {
            L.e(e);
        }
        return str;
    }

    /**
     * synchronized so two threads that both find no token cannot register twice. The new token is
     * stored before returning, so later calls take the early return.
     */
    private static synchronized String getOrRegUser() throws JSONException, ApiException, IOException, URISyntaxException {
        String appToken = Settings.inst.getAppToken();
        if (!TextUtils.isEmpty(appToken)) {
            return appToken;
        }
        appToken = regUser();
        Settings.inst.storeAppToken(appToken);
        return appToken;
    }

    protected static String regUser() throws IOException, JSONException, ApiException, URISyntaxException {
        String deviceType;
        RequestBuilder requestBuilder = new RequestBuilder(METHOD_USER);
        // The registration request describes the device: tablet or phone type, app version, SIM or
        // network country, OS and the http.agent string.
        deviceType = Utils.isTablet() ? "atablet" : "aphone";
        requestBuilder.putParam(PARAM_DEVICE_TYPE, deviceType);
        requestBuilder.putParam(PARAM_VERSION, getVersionName());
        requestBuilder.putParam(PARAM_COUNTRY, getUserCountry());
        requestBuilder.putParam(PARAM_OS, getOS());
        requestBuilder.putParam(PARAM_DEVICE_MODEL, getDeviceModel());
        JSONObject jObj = requestGetJsonObject(requestBuilder, null, 0);
        if (!"ok".equals(jObj.optString("status"))) {
            throw new ApiException();
        }
        // Only returns the app_token field; storing it is left to getOrRegUser.
        return Utils.optString(jObj, PARAM_APP_TOKEN);
    }

    /**
     * Plain holder for the two arrays that getCategories reads from one response.
     */
    public static class GetCategoriesResult {
        public Category[] categories;
        public Promo[] promos;
    }

    public static void sendToken(String token) throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder requestBuilder = new RequestBuilder(METHOD_DEVICE_TOKEN);
        // May trigger registration before sending. Unlike saveThemes, this call uses POST with the
        // form body from buildPost().
        requestBuilder.putParam(PARAM_APP_TOKEN, getOrRegUser());
        requestBuilder.putParam(PARAM_TOKEN, token);
        String url = getBaseUrl() + requestBuilder.getMethod();
        String answer = requestPostStrings(url, requestBuilder.buildPost());
        JSONObject jObj = new JSONObject(answer);
        String status = jObj.optString("status");
        if (!"ok".equals(status)) {
            throw new ApiException();
        }
    }

    /**
     * служба поддержки
     * возвращает список предложений службы поддержки
     */
    public static SupportAnswer getSupport() throws URISyntaxException, ApiException, JSONException, IOException {
        RequestBuilder requestBuilder = new RequestBuilder(METHOD_SUPPORT);
        JSONObject jObj = requestGetJsonObject(requestBuilder, null, 0);
        SupportAnswer supportAnswer = null;
        // Only checks that a non-null status exists, not its value; without one, null is returned.
        if (jObj.has("status") && !jObj.isNull("status")) {
            supportAnswer = new SupportAnswer(jObj);
        }
        return supportAnswer;
    }

    public static Article[] getCategoryArticles(long categoryId) throws URISyntaxException, ApiException, JSONException, IOException {
        // Path service/support/category/{id}/ with a trailing slash; parsing is shared with
        // getArticles.
        String url = getBaseUrl() + METHOD_SUPPORT_CATEGORY + '/' + categoryId + '/';
        return getArticles(url);
    }

    public static Instruction[] getInstruction(String model) throws URISyntaxException, ApiException, JSONException, IOException {
        // model is inserted into the path without URL encoding. optString returns the JSON text of
        // "data", which the shared GSON parses into an array; a non-ok status returns null.
        String url = getBaseUrl() + METHOD_INSTRUCTION + "/" + model + "/";
        String str = requestStringGet(url, null);
        JSONObject jObj = new JSONObject(str);
        if ("ok".equals(jObj.optString("status"))) {
            return GSON.fromJson(jObj.optString("data"), Instruction[].class);
        }
        return null;
    }

    private static Article[] getArticles(String url) throws IOException, URISyntaxException, JSONException {
        String str = requestStringGet(url, null);
        JSONObject jObj = new JSONObject(str);
        // Returns an empty array, never null, when status or articles is missing or null; the
        // status value itself is not checked.
        Article[] articles = new Article[0];
        if (jObj.has("status") && !jObj.isNull("status") && jObj.has("articles") && !jObj.isNull("articles")) {
            JSONArray jArray = jObj.optJSONArray("articles");
            articles = new Article[jArray.length()];
            for (int i = 0; i < articles.length; i++) {
                articles[i] = new Article(jArray.optJSONObject(i));
            }
        }
        return articles;
    }

    @Deprecated
    public static User updateUser(User user, List<Long> productList) throws JSONException, IOException, URISyntaxException {
        JSONObject jForObj = new JSONObject();
        jForObj.put("name", user.name);
        jForObj.put("phone", user.phone);
        jForObj.put("email", user.email);
        jForObj.put("city", user.city);
        jForObj.put("isSubscribedOnPriceChanges", user.isSubscribedOnPriceChanges);
        // favoriteProducts is written only for a non-null list, so null leaves the key out instead
        // of sending an empty array.
        if (productList != null) {
            JSONArray jArray = new JSONArray();
            for (Long id : productList) jArray.put(id);
            jForObj.put("favoriteProducts", jArray);
        }
        String url = getBaseUrl() + METHOD_MOBILE_USER;
        String str = requestPutStrings(url, jForObj.toString(), 3, true);
        JSONObject jObj = new JSONObject(str);
        // Returns the same User object that was passed in when the status is "ok"
        // (case-insensitive), and null otherwise.
        if (jObj.has("status") && !jObj.isNull("status") && jObj.optString("status").equalsIgnoreCase("ok")) {
            return user;
        }
        return null;
    }

    public static List<Order> getOrders() throws IOException, URISyntaxException {
        // Sends the timestamp stored under orders_request_timestamp, which is 0 when none is
        // stored.
        String url = getBaseUrl() + String.format(METHOD_MOBILE_ORDER, Settings.inst.getLongValue("orders_request_timestamp", 0L));
        String answer = requestStringGet(url, null);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(answer);
        } catch (JSONException e) {
            L.e(e);
        }
        if(jObj != null) {
            // After any reply that parses as JSON, the stored timestamp becomes the current Unix
            // time in seconds, so the next call sends that value. A parse failure is logged, keeps
            // the old timestamp and makes the method return null.
            Settings.inst.storeLongValue("orders_request_timestamp", System.currentTimeMillis() / 1000);
        }
        return jObj != null ? Utils.optOrders(jObj, "orders") : null;
    }

    private static String getCountryCode() {
        String country = null;
        Context context = Bus.getContext();
        try {
            // Reads the network country ISO code. Any exception is ignored, and an empty result
            // falls back to the country of the app's configured locale.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getNetworkCountryIso();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    public static String getUserCountry() {
        String country = null;
        Context context = Bus.getContext();
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The SIM code is preferred when it has two letters. The network code is tried only on
            // non-CDMA phones, since CDMA network codes are commonly unreliable. Both are
            // lowercased with Locale.US.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                country = simCountry.toLowerCase(Locale.US);
                return country;
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    country = networkCountry.toLowerCase(Locale.US);
                    return country;
                }
            }
        } catch (Exception e) {
        }
        // When neither source gives a two-letter code, or an exception occurs, the literal string
        // "null" is returned, not a null reference.
        return "null";
    }

    private static String getDeviceModel() {
        // The http.agent system property is sent as the device model text; System.getProperty
        // returns null if it is unset.
        return System.getProperty("http.agent");
    }

    public static Product.Review getReviewsForProduct(String hash, int pos) throws IOException, URISyntaxException, JSONException {
        // Queries an external reviews JSON API directly. hash is used as the product id and pos as
        // the offset, with 10 reviews per page, newest first.
        String url = "http://api.bazaarvoice.com/data/reviews.json?ApiVersion=5.4&PassKey=YOUR_BAZAARVOICE_PASSKEY&Filter=ProductId:"+hash+"&Sort=SubmissionTime:desc&Offset="+pos+"&Limit=10";
        String jstr = requestStringGet(url, null);
        JSONObject jObj = new JSONObject(jstr);
        // A missing HasErrors key counts as false, so the response is parsed into Product.Review;
        // only an explicit true returns null.
        boolean hasError = jObj.optBoolean("HasErrors");
        if (!hasError) {
            return new Product.Review(jObj);
        }
        return null;
    }
}
