/*
 * Static HTTP helpers for the app's /api/v1/ JSON API. They build URLs against a shared current
 * host, attach common headers (app token, user agent, version code, the signed-in user's token)
 * and return reply bodies as strings, JSONObject or Gson models. The volatile host is shared state
 * for every caller: a JSON reply carrying alternative_host over HTTPS replaces it. Failed GET, PUT
 * and POST attempts retry by moving the request's path onto whatever host is current.
 * OnLastModifyUrl ties caching together: its stored value goes out as If-Modified-Since, and each
 * Last-Modified response header is handed back to it.
 */
package ru.jalbetor.catalog.server;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.androidbus.core.Bus;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.model.Answer;
import ru.jalbetor.catalog.model.User;
import ru.jalbetor.catalog.model.UserManager;
import ru.jalbetor.catalog.model.sfiles.SfArticleAnswer;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;

public class BaseRequester {

	/**
	 * Retries allowed after the first attempt: attempts run with counter 0 through 3, so a call
	 * started at 0 makes at most four tries before the last exception is rethrown.
	 */
	protected static final int MAX_ATTEMPT_COUNT = 3;
	/**
	 * Cached user-agent string; createUserAgent builds it once and every later request reuses it.
	 */
	protected static String headerUserAgent;

	public static final String STATUS = "status";
	public static final String OK = "ok";
	public static final String FAILED = "failed";
	public static final String HEADER_HTTP_X_REQUEST_WITH = "HTTP_X-Requested-With";
	public static final String H_VALUE_HTTP_X_REQUEST_WITH = "XMLHttpRequest";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String H_VALUE_CONTENT_TYPE = "application/json; charset=UTF-8";

	public static final String HEADER_LAST_MODIFIED = "Last-Modified";
	public static final String HEADER_ANDROID_VERSION_CODE = "Android-Version-Code";
	public static final String HEADER_USER_AGENT = "user-agent";
	public static final String HEADER_AUTH_TOKEN = "http-authorization";
	public static final String HEADER_ADMIN_TOKEN = "x-admin-user";
	public static final String HEADER_TOKEN = "token";
	public static final String BASE_URL_END = "/api/v1/";

	public static final String DATA = "data";

	public static final String ALTERNATIVE_HOST_NAME = "alternative_host";

	public static final String PARAM_IMAGE = "image";
	public static final String PARAM_HEIGHT = "height";
	public static final String PARAM_WIDTH = "width";

	public static final String HEADER_IF_MODIFIED = "If-Modified-Since";

	public static final String METHOD_IMAGE = "image";

	public static final String BASE_URL_DEV = "https://test-host.example";
	public static final String BASE_URL_ = "https://main-host.example";


	// Reserve host url
	public static final String RESERVE_URL = BASE_URL_DEV;

	/**
	 * Starting host, picked once at class load from the dev flag.
	 */
	public static String baseHost = Const.IS_DEV_VERSION ? BASE_URL_DEV : BASE_URL_;
	public static String reserveHost = BASE_URL_DEV;
	/**
	 * Host used by getBaseUrl and by every retry; volatile because any thread may overwrite it
	 * when a reply names an alternative host, and the change then applies to all later requests.
	 */
	public static volatile String host = baseHost;
	public static volatile boolean isReserveHost = false;


	public static String getBaseUrl() {
		return host + BASE_URL_END;
	}

	public static String getHost() {
		return host;
	}

	public static String getBaseHost() {
		return baseHost;
	}

	public static String getReserveHost() {
		return reserveHost;
	}

	/**
	 * Square variant: the one size is used for both width and height.
	 */
	public static String generateUrlForImage(String url, int width) {
		return generateUrlForImage(url, width, width);
	}

	/**
	 * Returns a relative image request with no host or /api/v1/ prefix. Each size is added only
	 * when positive, so url u with width 300 and height 0 gives image?image=<encoded u>&width=300.
	 */
	public static String generateUrlForImage(String url, int width, int height) {
		// && binds before ||, so this reads as empty url, or both sizes zero; a negative pair
		// still yields a request with no size params.
		if (TextUtils.isEmpty(url) || width == 0 && height == 0) {
			return url;
		}
		RequestBuilder builder = new RequestBuilder(BaseRequester.METHOD_IMAGE);
		builder.putParam(BaseRequester.PARAM_IMAGE, url);
		if (width > 0) {
			builder.putParam(BaseRequester.PARAM_WIDTH, width);
		}
		if (height > 0) {
			builder.putParam(BaseRequester.PARAM_HEIGHT, height);
		}
		return builder.build();
	}
	/**
	 * i counts host switches and must start at or below 10; once it passes 10 the call fails, so
	 * starting at 0 allows eleven fetches. The reply is parsed before any check, so a non-JSON
	 * body throws JSONException.
	 */
	protected static JSONObject requestGetJsonObject(RequestBuilder builder,
													 OnLastModifyUrl onLastModifyUrl, int i) throws IOException, URISyntaxException, JSONException, ApiException {
		if (i > 10) {
			throw new ApiException("circle request");
		}
		String response = requestStringGet(getBaseUrl() + builder.build(), onLastModifyUrl);
		L.json(response);
		JSONObject object = new JSONObject(response);
		// The host is switched only on the word of a response that came over HTTPS.
		if (object.has(ALTERNATIVE_HOST_NAME) && !object.isNull(ALTERNATIVE_HOST_NAME) && host.startsWith("https://")) {
			host = object.getString(ALTERNATIVE_HOST_NAME);
			// The URL is rebuilt through getBaseUrl, so the repeated request goes to the newly set
			// host with the same path and params.
			return requestGetJsonObject(builder, onLastModifyUrl, i + 1);
		}
		return object;

	}

	/**
	 * Same as the builder form but for a full URL; here the HTTPS check looks at the URL itself
	 * rather than the current host.
	 */
	protected static JSONObject requestGetJsonObject(String url, OnLastModifyUrl onLastModifyUrl, int counter) throws IOException, URISyntaxException, JSONException, ApiException {
		if (counter > 10) {
			throw new ApiException("circle request");
		}
		String response = requestStringGet(url, onLastModifyUrl);
		JSONObject object = new JSONObject(response);
		if (object.has(ALTERNATIVE_HOST_NAME) && !object.isNull(ALTERNATIVE_HOST_NAME) && url.startsWith("https://")) {
			host = object.getString(ALTERNATIVE_HOST_NAME);
			URI uri = new URI(url);
			String authority = uri.getAuthority();
			int index = url.indexOf(authority) + authority.length();
			return requestGetJsonObject(host + url.substring(index), onLastModifyUrl, counter + 1);
		}
		return object;
	}

	/**
	 * Sends HEAD and returns the Last-Modified value, or an empty string when the header is
	 * absent, also reporting it to the callback. It sends no If-Modified-Since or user auth
	 * headers and makes a single attempt.
	 */
	protected static String requestGetHead(String url, OnLastModifyUrl onLastModifyUrl) throws IOException, URISyntaxException {

		HttpClient client = new DefaultHttpClient();
		try {
			L.d("url=", url);
			HttpHead method = new HttpHead();
			final String token = Settings.inst.getAppToken();
			if (!TextUtils.isEmpty(token)) {
				method.setHeader(new BasicHeader(HEADER_TOKEN, token));
			}
			method.setHeader(new BasicHeader(HEADER_USER_AGENT, createUserAgent()));
			method.setHeader(new BasicHeader(BaseRequester.HEADER_ANDROID_VERSION_CODE, String.valueOf(getVersionCode())));
			URI uri = new URI(url);
			method.setURI(uri);
			// Limits only the time to connect, 10 000 ms.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
			HttpResponse response = client.execute(method);
			Header header = response.getFirstHeader(BaseRequester.HEADER_LAST_MODIFIED);
			if (onLastModifyUrl != null && header != null) {
				onLastModifyUrl.onLastModifyUrl(url, header.getValue());
			}
			return header == null ? "" : header.getValue();
		} finally {
			// Each call creates its own client, and shutting down its manager releases the
			// connection it opened.
			client.getConnectionManager().shutdown();
		}
	}

	protected static Answer requestAnswerGet(String url, OnLastModifyUrl onLastModifyUrl) throws IOException, URISyntaxException {
		return requestAnswerGet(url, onLastModifyUrl, 0);
	}

	/**
	 * Parses the body with Gson into an Answer. A 304 reply becomes a ClientProtocolException that
	 * is rethrown without retry, so callers can tell an unchanged resource apart. Any other
	 * failure retries on the current host until counter reaches MAX_ATTEMPT_COUNT.
	 */
	protected static Answer requestAnswerGet(String url, OnLastModifyUrl onLastModifyUrl, int counter) throws IOException,
			URISyntaxException {

		HttpClient client = new DefaultHttpClient();
		InputStream content = null;
		try {
			L.d("url=", url);
			HttpGet method = new HttpGet();
			final String token = Settings.inst.getAppToken();
			if (!TextUtils.isEmpty(token)) {
				method.setHeader(new BasicHeader(HEADER_TOKEN, token));
			}
			method.setHeader(new BasicHeader(HEADER_USER_AGENT, createUserAgent()));
			method.setHeader(new BasicHeader(BaseRequester.HEADER_ANDROID_VERSION_CODE, String.valueOf(
					getVersionCode())));
			URI uri = new URI(url);
			method.setURI(uri);
			// The stored Last-Modified value for this exact URL string becomes If-Modified-Since.
			final String lastModified =
					onLastModifyUrl == null ? null : onLastModifyUrl.getLastModifyUrl(url);
			if (!TextUtils.isEmpty(lastModified)) {
				method.setHeader(new BasicHeader(HEADER_IF_MODIFIED, lastModified));
			}
			setAuthTokenHeaderIfAuthorised(method);

			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit

			HttpResponse response = client.execute(method);
			Header header = response.getFirstHeader(BaseRequester.HEADER_LAST_MODIFIED);
			// The callback runs before the status check, so the stored value is updated even for a
			// 304 reply.
			if (onLastModifyUrl != null && header != null) {
				onLastModifyUrl.onLastModifyUrl(url, header.getValue());
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
			}
			content = response.getEntity().getContent();
			Reader reader = new InputStreamReader(content);
			return new Gson().fromJson(reader, Answer.class);
		} catch (ClientProtocolException e) {
			L.e(e);
			throw e;
		} catch (Exception e) {
			L.e(e);
			if (counter < MAX_ATTEMPT_COUNT) {
				URI uri = new URI(url);
				String authority = uri.getAuthority();
				int index = url.indexOf(authority) + authority.length();
				// The retry keeps path and query but switches to the current host, which may have
				// changed since this URL was built.
				return requestAnswerGet(host + url.substring(index), onLastModifyUrl, counter + 1);
			}
			// Rethrows a fresh URISyntaxException with the same input and reason; anything else is
			// wrapped in IOException to fit the declared throws.
			if (e instanceof URISyntaxException) {
				throw new URISyntaxException(((URISyntaxException) e).getInput(),
						((URISyntaxException) e).getReason());
			} else {
				throw new IOException(e);
			}
		} finally {
			// Closes the body stream on every path, including after a retry has returned.
			Utils.closeSilently(content);
		}
	}

	protected static SfArticleAnswer requestArticlesAnswerGet(String url, OnLastModifyUrl onLastModifyUrl) throws IOException, URISyntaxException {
		return requestArticlesAnswerGet(url, onLastModifyUrl, 0);
	}

	/**
	 * Same flow as requestAnswerGet but parses into SfArticleAnswer. There is no 304 check and no
	 * separate ClientProtocolException catch, so every exception goes through the retry path.
	 */
	protected static SfArticleAnswer requestArticlesAnswerGet(String url, OnLastModifyUrl onLastModifyUrl, int counter) throws IOException, URISyntaxException {
		HttpClient client = new DefaultHttpClient();
		InputStream content = null;
		try {
			L.d("url=", url);
			HttpGet method = new HttpGet();
			final String token = Settings.inst.getAppToken();
			if (!TextUtils.isEmpty(token)) {
				method.setHeader(new BasicHeader(HEADER_TOKEN, token));
			}
			method.setHeader(new BasicHeader(HEADER_USER_AGENT, createUserAgent()));
			method.setHeader(new BasicHeader(BaseRequester.HEADER_ANDROID_VERSION_CODE, String.valueOf(
					getVersionCode())));
			URI uri = new URI(url);
			method.setURI(uri);
			final String lastModified = onLastModifyUrl == null ? null
					: onLastModifyUrl.getLastModifyUrl(url);
			if (!TextUtils.isEmpty(lastModified)) {
				method.setHeader(new BasicHeader(HEADER_IF_MODIFIED, lastModified));
			}
			setAuthTokenHeaderIfAuthorised(method);

			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit

			HttpResponse response = client.execute(method);
			Header header = response.getFirstHeader(BaseRequester.HEADER_LAST_MODIFIED);
			if (onLastModifyUrl != null && header != null) {
				onLastModifyUrl.onLastModifyUrl(url, header.getValue());
			}
			content = response.getEntity().getContent();
			Reader reader = new InputStreamReader(content);
			return new Gson().fromJson(reader, SfArticleAnswer.class);
		} catch (Exception e) {
			L.e(e);
			if (counter < MAX_ATTEMPT_COUNT) {
				URI uri = new URI(url);
				String authority = uri.getAuthority();
				int index = url.indexOf(authority) + authority.length();
				return requestArticlesAnswerGet(host + url.substring(index), onLastModifyUrl, counter + 1);
			}
			if (e instanceof URISyntaxException) {
				throw new URISyntaxException(((URISyntaxException) e).getInput(),
						((URISyntaxException) e).getReason());
			} else {
				throw new IOException(e);
			}
		} finally {
			Utils.closeSilently(content);
		}
	}

	/**
	 * Storage hooks for Last-Modified values keyed by URL. getLastModifyUrl supplies the
	 * If-Modified-Since value before a GET, and onLastModifyUrl receives the server's
	 * Last-Modified after it.
	 */
	public interface OnLastModifyUrl {
		String getLastModifyUrl(String url);
		void onLastModifyUrl(String url, String lastModify);
	}

        /**
         * Defaults: retry count 0, a 10 000 ms connect timeout and a UTF-8 body.
         */
        public static String requestStringGet(String url,
                                                                OnLastModifyUrl onLastModifyUrl) throws IOException, URISyntaxException {
                return requestStringGet(url, onLastModifyUrl, 0, 10000);
        }

        public static String requestStringGet(String url,
                                                                OnLastModifyUrl onLastModifyUrl,
                                                                String responseCharset) throws IOException, URISyntaxException {
                return requestStringGet(url, onLastModifyUrl, 0, 10000, responseCharset);
        }

        public static String requestStringGet(String url,
                                                                OnLastModifyUrl onLastModifyUrl,
                                                                int counter,
                                                                int timeout) throws IOException, URISyntaxException {
                return requestStringGet(url, onLastModifyUrl, counter, timeout, "UTF-8");
        }

        /**
         * Core string GET with the same headers, caching and 304 handling as requestAnswerGet,
         * plus a caller-set connect timeout and body charset. The body is read line by line and
         * joined with no separators, so a reply with lines a and b returns ab.
         */
        public static String requestStringGet(String url,
                                                                OnLastModifyUrl onLastModifyUrl,
                                                                int counter,
                                                                int timeout,
                                                                String responseCharset) throws IOException, URISyntaxException {
                HttpClient client = new DefaultHttpClient();
		InputStream content = null;
		try {
			L.d("url=", url);
			HttpGet method = new HttpGet();
			final String token = Settings.inst.getAppToken();
			if (!TextUtils.isEmpty(token)) {
				method.setHeader(new BasicHeader(HEADER_TOKEN, token));
			}
			method.setHeader(new BasicHeader(HEADER_USER_AGENT, createUserAgent()));
			method.setHeader(new BasicHeader(BaseRequester.HEADER_ANDROID_VERSION_CODE, String.valueOf(
					getVersionCode())));
			URI uri = new URI(url);
			method.setURI(uri);
			final String lastModified =
					onLastModifyUrl == null ? null : onLastModifyUrl.getLastModifyUrl(url);
			if (!TextUtils.isEmpty(lastModified)) {
				method.setHeader(new BasicHeader(HEADER_IF_MODIFIED, lastModified));
			}
			setAuthTokenHeaderIfAuthorised(method);

                        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout); //Timeout Limit

			HttpResponse response = client.execute(method);
			Header header = response.getFirstHeader(BaseRequester.HEADER_LAST_MODIFIED);
			if (onLastModifyUrl != null && header != null) {
				onLastModifyUrl.onLastModifyUrl(url, header.getValue());
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				throw new ClientProtocolException(response.getStatusLine().getReasonPhrase());
			}
			content = response.getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content, responseCharset));
			String line;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			return stringBuilder.toString();
		} catch (ClientProtocolException e) {
			L.e(e);
			throw e;
		} catch (Exception e) {
			L.e(e);
                        if (counter < MAX_ATTEMPT_COUNT) {
				URI uri = new URI(url);
				String authority = uri.getAuthority();
				int index = url.indexOf(authority) + authority.length();
				// The retry carries the same timeout and charset; only the host changes.
				return requestStringGet(host + url.substring(index), onLastModifyUrl, counter + 1, timeout, responseCharset);
			}
			if (e instanceof URISyntaxException) {
				throw new URISyntaxException(((URISyntaxException) e).getInput(),
						((URISyntaxException) e).getReason());
			} else {
				throw new IOException(e);
			}
		} finally {
			Utils.closeSilently(content);
		}
	}

	/**
	 * Plain, non-JSON PUT starting at retry count 0.
	 */
	protected static String requestPutStrings(String url, String data) throws IOException, URISyntaxException {
		return requestPutStrings(url, data, 0, false);
	}

	protected static String requestPutStrings(String url, String data, int counter, boolean json) throws IOException, URISyntaxException {
		return requestString(url, "PUT", data, counter, json);
	}

	/**
	 * POST overloads default to retry count 0 and no JSON headers.
	 */
	protected static String requestPostStrings(String url, String data) throws IOException, URISyntaxException {
		return requestPostStrings(url, data, 0);
	}

	protected static String requestPostStrings(String url, String data, int counter) throws IOException, URISyntaxException {
		return requestPostStrings(url, data, counter, false);
	}

	protected static String requestPostStrings(String url, String data, int counter, boolean json) throws IOException, URISyntaxException {
		return requestString(url, "POST", data, counter, json);
	}

	/**
	 * Returns the reply decoded as UTF-8. Only status 200 counts as success; any other code raises
	 * IOException inside the try, so it is retried like a network error. Each retry sends the same
	 * body again to the current host.
	 */
	protected static String requestString(String url, String method, String data, int counter, boolean json) throws URISyntaxException, IOException {
		HttpURLConnection connection = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			L.d("url=", url);
			URL _url = new URL(url);
			connection = (HttpURLConnection) _url.openConnection();
			// Connecting is limited to 10 s and each read to 20 s.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setDoInput(true);

			final String token = Settings.inst.getAppToken();
			if (!TextUtils.isEmpty(token)) {
				connection.setRequestProperty(HEADER_TOKEN, token);
			}
			connection.setRequestProperty(HEADER_USER_AGENT, createUserAgent());
			connection.setRequestProperty(HEADER_ANDROID_VERSION_CODE,
					String.valueOf(getVersionCode()));
			// JSON bodies get the JSON content type and the XMLHttpRequest marker header.
			if (json) {
				connection.setRequestProperty(HEADER_CONTENT_TYPE, H_VALUE_CONTENT_TYPE);
				connection.setRequestProperty(HEADER_HTTP_X_REQUEST_WITH, H_VALUE_HTTP_X_REQUEST_WITH);
			}
			setAuthTokenHeaderIfAuthorised(connection);
			connection.connect();
			out = connection.getOutputStream();
			L.d("Param string ", data);
			// getBytes() encodes with the platform default charset, while the reply below is
			// decoded as UTF-8.
			out.write(data.getBytes());
			out.flush();
			out.close();
			// Nulling the field after closing keeps the finally block from closing the stream a
			// second time.
			out = null;
			int resultCode = connection.getResponseCode();
			L.d("post code: ", resultCode);
			if (resultCode != HttpStatus.SC_OK) {
				throw new IOException("Server return code " + resultCode);
			}

			InputStreamReader isReader = new InputStreamReader(
					in = connection.getInputStream(), StandardCharsets.UTF_8);
			StringBuilder response = new StringBuilder();
			int read;
			// Reads one char at a time; the reader decodes UTF-8, so multi-byte characters arrive
			// whole.
			while ((read = isReader.read()) != -1) {
				response.append((char) read);
			}
			L.d("Server answer ", response);
			return response.toString();
		} catch (Exception e) {
			L.e(e);
			if (counter < MAX_ATTEMPT_COUNT) {
				URI uri = new URI(url);
				String authority = uri.getAuthority();
				int index = url.indexOf(authority) + authority.length();
				// Same path graft as the GET helpers; method, body and JSON flag are kept.
				return requestString(host + url.substring(index), method, data, counter + 1, json);
			}
			if (e instanceof URISyntaxException) {
				throw new URISyntaxException(((URISyntaxException) e).getInput(),
						((URISyntaxException) e).getReason());
			} else {
				throw new IOException(e);
			}
		} finally {
			Utils.closeSilently(in);
			Utils.closeSilently(out);
			Utils.closeSilently(connection);
		}
	}

	/**
	 * Builds the value once and caches it, e.g. catalog/<versionName> (AndroidPhone; Android
	 * <release>; <model> Build/<build id>); tablets get AndroidTablet. The cached string is never
	 * rebuilt.
	 */
	protected static String createUserAgent() {
		if (!TextUtils.isEmpty(headerUserAgent)) {
			return headerUserAgent;
		}
		headerUserAgent = "catalog/" + getVersionName()
				+ ' ' + '(' + (Utils.isTablet() ? "AndroidTablet; " : "AndroidPhone; ")
				+ "Android " + getOS() + ';' + ' ' + Build.MODEL
				+ ' ' + "Build/" + Build.ID + ')';
		return headerUserAgent;
	}

	/**
	 * Adds the signed-in user's token and, for admins, the admin flag set to true; with no user
	 * neither header is sent. The log line masks the token.
	 */
	private static void setAuthTokenHeaderIfAuthorised(HttpURLConnection connection) {
		User user = UserManager.getInst().getUser();
		if (user != null) {
			connection.setRequestProperty(BaseRequester.HEADER_AUTH_TOKEN, user.token);
			if (user.isAdmin) {
				connection.setRequestProperty(BaseRequester.HEADER_ADMIN_TOKEN, "true");
			}
		}
		L.d("TOKEN:" + (user != null ? "***" : "null"));
	}

	/**
	 * HttpGet counterpart of the method above, without the log line.
	 */
	private static void setAuthTokenHeaderIfAuthorised(HttpGet method) {
		User user = UserManager.getInst().getUser();
		if (user != null) {
			method.setHeader(BaseRequester.HEADER_AUTH_TOKEN, user.token);
			if (user.isAdmin) {
				method.setHeader(BaseRequester.HEADER_ADMIN_TOKEN, "true");
			}
		}
	}

	/**
	 * Returns an empty string when the package lookup fails, so the user agent can still be built.
	 */
	protected static String getVersionName() {
		try {
			return Bus.getContext().getPackageManager().getPackageInfo(Bus.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e);
			return "";
		}
	}

	/**
	 * Returns -1 when the package lookup fails; that value is then sent in the version header.
	 */
	protected static int getVersionCode() {
		try {
			return Bus.getContext().getPackageManager().getPackageInfo(Bus.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e);
			return -1;
		}
	}

	protected static String getOS() {
		return Build.VERSION.RELEASE;
	}

}
