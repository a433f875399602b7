/*
 * Builds the URL of an OAuth2 authorization request to an external authentication server. The
 * constructor fills an insertion-ordered map with fixed flags and with the service id, locale and
 * device details passed in. buildRequestUrl then appends these as a query string to the base URL.
 * Because the map is a LinkedHashMap, parameters appear in the order they were put, starting with
 * serviceID.
 */
package ru.jalbetor.catalog.model.samsung_account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.jalbetor.catalog.utils.L;

/**
 * Класс используется для построения авторизационного запроса во
 * внешний сервер аутентификации
 *
 */
public class AuthenticationRequest {
    private String baseUrl;
    private HashMap<String, String> paramsMap;

    public AuthenticationRequest(String authServerUrl, String samsungServiceId, Locale locale,
                                 String deviceModelId, String uniqueDeviceId, int androidAPI) {
        this.baseUrl = authServerUrl;
        // A LinkedHashMap keeps put order, which getQueryString relies on for a stable parameter
        // order.
        this.paramsMap = new LinkedHashMap<>();
        this.paramsMap.put("serviceID", samsungServiceId);
        this.paramsMap.put("actionID", "StartOAuth2");
        // Taken from the Locale, e.g. new Locale("ru", "RU") gives countryCode=RU and
        // languageCode=ru.
        this.paramsMap.put("countryCode", locale.getCountry());
        this.paramsMap.put("languageCode", locale.getLanguage());
        this.paramsMap.put("accessToken", "Y");
        this.paramsMap.put("ProgressYN", "N");
        this.paramsMap.put("deviceType", "APP");
        this.paramsMap.put("deviceModelID", deviceModelId);
        this.paramsMap.put("deviceUniqueID", uniqueDeviceId);
        // The same device id with an ANID: prefix; the colon is sent encoded as %3A.
        this.paramsMap.put("devicePhysicalAddressText", "ANID:" + uniqueDeviceId);
        this.paramsMap.put("deviceOSVersion", String.valueOf(androidAPI));
        this.paramsMap.put("competitorDeviceYNFlag", "Y");
    }

    /**
     * The first parameter takes "?" and the rest take "&", e.g.
     * "?serviceID=s&actionID=StartOAuth2&...". Values are URL-encoded as UTF-8.
     */
    private String getQueryString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (i == 0) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(entry.getKey())
                    .append("=")
                    .append(encodeValue(entry.getValue()))
            ;
            i++;
        }

        L.d(sb.toString());
        return sb.toString();
    }

    /**
     * A null value is returned as null, and StringBuilder then appends the text "null", giving
     * e.g. deviceModelID=null. The JVM always supports UTF-8, so the catch branch is not expected
     * to run.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The base URL is used as given, so it must not already contain a query string; otherwise the
     * result holds a second "?".
     */
    public String buildRequestUrl() {
        return baseUrl + getQueryString();
    }
}
