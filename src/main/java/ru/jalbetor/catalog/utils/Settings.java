/*
 * Keeps app settings in one private SharedPreferences file, reached through the single shared
 * instance inst. Every store method puts a value into one lazily created, cached editor and then
 * calls run(), which commits it at once, so each write is on disk before the call returns. Reads
 * go to the preferences each time, except the app token, which the constructor loads once into a
 * field. The string values of the key constants are what is saved, not their names.
 */
package ru.jalbetor.catalog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidbus.core.Bus;

/** хранилище настроек */
public class Settings implements Runnable
{
    /** Key app token */
    private static final String KEY_APP_TOKEN = "key_1";
    /**
     * Each constant's string value is the key the data sits under in the preferences file;
     * changing a value such as "key_4" leaves data saved under the old value unreachable, so a
     * constant can be renamed but its string must stay.
     */
    public static final String KEY_NEED_UPDATE_FAVOURITES = "need_update_favourites";
    public static final String KEY_SCREEN_WIDTH = "key_4";
    public static final String KEY_SCREEN_HEIGHT = "key_5";
    public static final String KEY_LAST_UPDATE_CATALOG = "key_6";
    private static final String KEY_SAMSUNG_ACCOUNT_TOKEN="key_684e1388a91900480c702ac5b8f6b4d8";
    public static final String KEY_REGISTRATION_ID = "key_8";
    public static final String KEY_APP_VERSION = "key_9";
    public static final String KEY_START_CATALOG_LOAD = "key_10";
    public static final String KEY_LAST_CATALOG_CATEGORIES = "key_11";
    public static final String KEY_MAIN_BUNDLE = "key_12";
    public static final String KEY_SCREEN_HEIGHT_REAL = "key_100";
    public static final String KEY_MAP_ZOOM = "key_map_zoom";
    public static final String KEY_BASE_HOST = "key_base_host";
    public static final String KEY_RESERVE_HOST = "key_reserve_host";


    public static final String KEY_CHECK_FAVORITES = "key_14";

    public static final String KEY_NOTIFICATION_IS_ON = "key_13";
    public static final String KEY_OPERATING_SYSTEM_VERSION = "key_15";
    public static final String KEY_SHOW_RATE_DIALOG = "key_16";
    public static final String KEY_RATE_DIALOG_SHOW_COUNT = "key_17";
    public static final String KEY_RATE_DIALOG_LAST_TIME_SHOW = "key_18";
    public static final String KEY_RATE_STARS = "key_19";
    public static final String KEY_FORBIDDEN_VERSIONS="key_20";
    public static final String KEY_SERVICE_CENTRES_SAMSUNG="key_21";
    public static final String KEY_SERVICE_CENTRES_PLAZA="key_22";
    public static final String KEY_STORES="key_23";
    public static final String KEY_VERSION_CODE="key_24";

    public static final String KEY_ORDERS_REQUEST_TIMESTAMP = "orders_request_timestamp";

    /**
     * Name of the preferences file; changing it points every getter at a new, empty file, so saved
     * settings read back as their defaults.
     */
    private static final String PREFS_NAME = "preferences_name";

    /**
     * Built when the class is first loaded, and its constructor reads the preferences, so
     * Bus.getContext() must already return a usable context by the first use of Settings.
     */
    public static volatile Settings inst = new Settings();

    private String saToken;
    private String appToken;
    public static final String KEY_SHOW_AGREEMENT_AGAIN = "ru.jalbetor.catalog.show.show.agreement.again";
    public static final boolean DEFAULT_SHOW_AGREEMENT_AGAIN = true;
    public static final String KEY_LAST_SHOW_UPDATE_DIALOG = "key_7";
    public static final String KEY_IS_INIT = "key_3";
    public static final String KEY_PERMISSIONS_FIRST_TIME = "ask_permissions_first_time";

    /** Editor */
    private static volatile SharedPreferences.Editor EDITOR = null;

    private Settings()
    {
        // A missing token reads back as an empty string, never null.
        appToken = getStrValue(KEY_APP_TOKEN, "");
    }

    /** @return preferences editor */
    private static SharedPreferences.Editor getEditor()
    {
        // Double-checked creation: volatile EDITOR lets later calls skip the lock, and the second
        // check inside the lock stops two threads that both saw null from making separate editors.
        if (EDITOR == null)
        {
            synchronized (Settings.class)
            {
                if (EDITOR == null)
                {
                    // One editor serves all callers, so pending changes from any thread collect in
                    // it and go out with the next commit.
                    EDITOR = getPreferences().edit();
                }
            }
        }
        return EDITOR;
    }

    /** @return application's preferences */
    private static SharedPreferences getPreferences()
    {
        return Bus.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAppToken()
    {
        return appToken;
    }

    public void storeAppToken(String newToken)
    {
        // Store and cache update share one lock, so two concurrent storeAppToken calls cannot
        // leave the file and appToken holding different tokens.
        synchronized (KEY_APP_TOKEN)
        {
            storeStrValue(KEY_APP_TOKEN, newToken);
            appToken = newToken;
        }
    }

    public String getSamsungAccountToken(){
        return appToken;
    }
    public void storeSamsungAccountToken(String newToken)
    {
        String key = KEY_SAMSUNG_ACCOUNT_TOKEN;
        synchronized (key)
        {
            storeStrValue(key, newToken);
            appToken = newToken;
        }
    }

    /** Removes a key-value from preferences
     * @param key
     */
    public void remove(String key)
    {
        getEditor().remove(key);
        // Removal takes effect only once run() commits, and that commit also writes any other
        // edits pending in the shared editor.
        run();

    }

    public void storeBoolValue(String key, boolean value)
    {
        getEditor().putBoolean(key, value);
        run();
    }

    public boolean getBoolValue(String key, boolean defVal)
    {
        return getPreferences().getBoolean(key, defVal);
    }

    public void storeStrValue(String key,String value)
    {
        // Null is saved as an empty string, so getStrValue later returns "" for this key instead
        // of its default.
        if (value == null)
        {
            value = "";
        }

        getEditor().putString(key, value);
        run();

    }

    /** @return str value */
    public String getStrValue(String key, String defVal)
    {
        if (defVal == null)
        {
            defVal = "";
        }

        // Reading a key that was stored with another type, such as one written by storeIntValue,
        // makes SharedPreferences throw ClassCastException, so each key must be read with the
        // getter that matches how it was stored.
        return getPreferences().getString(key, defVal);
    }


    /** Stores a long value */
    public void storeLongValue(String key, long value)
    {

        getEditor().putLong(key, value);
        run();
    }

    /** @return long value */
    public long getLongValue(String key, long defVal)
    {
        return getPreferences().getLong(key, defVal);
    }

    /** Stores an int value */
    public void storeIntValue(String key, int value)
    {

        getEditor().putInt(key, value);
        run();


    }

    /** @return int value */
    public int getIntValue(String key, int defVal)
    {
        return getPreferences().getInt(key, defVal);
    }

    /** Stores a float value */
    public void storeFloatValue(String key, float value)
    {
        getEditor().putFloat(key, value);
        run();
    }

    /** @return float value */
    public float getFloatValue(String key, float defVal)
    {
        return getPreferences().getFloat(key, defVal);
    }

    /** Commits pending changes to preferences */
    @Override
    public void run()
    {
        // commit() writes synchronously on the calling thread; since every store and remove calls
        // this, each setting change costs a disk write.
        getEditor().commit();
    }
}
