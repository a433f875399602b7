/*
 * Carries what a user-info call to an API server needs: URL, user id, token and request headers.
 * The four-argument constructor prepares the headers, a Bearer authorization plus app and user
 * ids. The two-argument constructor sets only user id and token, so getApiUrl and
 * getHeaderParamsMap return null for such instances.
 */
package ru.jalbetor.catalog.model.samsung_account;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Класс используется для построения запроса в API сервер
 * для получения информации об аутентифицированном пользователе
 *
 */
public class UserInfoRequest {
    private String userId;
    private String token;
    private String apiUrl;
    private HashMap<String, String> headerParamsMap;

    public UserInfoRequest(String apiConnectionUrl, String userId, String appId, String token) {
        this.userId = userId;
        this.apiUrl = apiConnectionUrl;
        this.token = token;

        headerParamsMap = new LinkedHashMap<>();
        // Header value has the form "Bearer " followed by the token.
        headerParamsMap.put("authorization", "Bearer " + token);
        headerParamsMap.put("x-osp-appid", appId);
        headerParamsMap.put("x-osp-userid", userId);
    }

    public UserInfoRequest(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public HashMap<String, String> getHeaderParamsMap() {
        return headerParamsMap;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getApiUrl() {
        return apiUrl;
    }

}
