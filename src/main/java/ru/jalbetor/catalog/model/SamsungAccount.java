/*
 * Android Account whose type is fixed to TYPE and which carries an extra userId; the other
 * constants are key and token-type strings used with the account.
 */
package ru.jalbetor.catalog.model;

import android.accounts.Account;

/*
 *Samsung account extra keys 
 */
public class SamsungAccount extends Account {

    public static final String TYPE = "com.osp.app.signin";
    public static final String TOKEN_TYPE = "TOKEN_FULL_ACCESS";
    public static final String KEY_OSP_VER = "OSP_VER";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_SECRET = "client_secret";
    public static final String KEY_MY_PACKAGE = "mypackage";
    public static final String KEY_MODE = "MODE";

    public String userId;

    /**
     * The name comes from the caller, and the type is always TYPE.
     */
    public SamsungAccount(String name, String userId) {
        super(name, TYPE);
        this.userId = userId;
    }
}
