/*
 * Holds the result of an authentication round trip: the entered email, tokens and their lifetimes,
 * the user id, and the server URLs to use afterwards. One constructor reads everything from the
 * query parameters of a redirect Uri. The other takes only the email and access token and leaves
 * the remaining fields null. All fields are read through getters only.
 */
package ru.jalbetor.catalog.model.samsung_account;

import android.net.Uri;

import ru.jalbetor.catalog.utils.Utils;

public class AuthenticationResponse {
    private String inputEmailId;
    private String accessToken;
    /**
     * A boxed Long, so the lifetime can be null, as it is after the two-argument constructor.
     */
    private Long accessTokenExpiresIn;
    private String userId;
    private String refreshToken;
    private Long refreshTokenExpiresIn;
    private String authServerUrl;
    private String apiServerUrl;

    public AuthenticationResponse(String inputEmailId, String accessToken) {
        this.inputEmailId = inputEmailId;
        this.accessToken = accessToken;
    }

    /**
     * getQueryParameter returns null for any parameter missing from the Uri, so any field may be
     * null. The two expiry values are converted from strings with Utils.parseLongSafe.
     */
    public AuthenticationResponse(Uri responseUri) {
        this.inputEmailId = responseUri.getQueryParameter("inputEmailID");
        this.accessToken = responseUri.getQueryParameter("access_token");
        this.accessTokenExpiresIn = Utils.parseLongSafe(responseUri.getQueryParameter("access_token_expires_in"));
        this.userId = responseUri.getQueryParameter("userId");
        this.refreshToken = responseUri.getQueryParameter("refresh_token");
        this.refreshTokenExpiresIn = Utils.parseLongSafe(responseUri.getQueryParameter("refresh_token_expires_in"));
        this.authServerUrl = responseUri.getQueryParameter("auth_server_url");
        this.apiServerUrl = responseUri.getQueryParameter("api_server_url");
    }

    public String getInputEmailId() {
        return inputEmailId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getAccessTokenExpiresIn() {
        return accessTokenExpiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getRefreshTokenExpiresIn() {
        return refreshTokenExpiresIn;
    }

    public String getAuthServerUrl() {
        return authServerUrl;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }
}
