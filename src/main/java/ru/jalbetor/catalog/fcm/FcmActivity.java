package ru.jalbetor.catalog.fcm;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidbus.core.Bus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Settings;

/**
 * Base activity that keeps a bus subscription for its lifetime and obtains an FCM token when none
 * is stored for the current app version.
 */
public abstract class FcmActivity extends AppCompatActivity implements Bus.BusResultReceiver {

    FirebaseMessaging firebaseMessaging;
    /**
     * Static set shared by all activities; it is cleared in onStop.
     */
    public static Set<String> checkRequest = new ConcurrentSkipListSet<>();
    /**
     * Counted per instance, not across activities, so the set is cleared whenever this activity
     * stops.
     */
    volatile int countActivities = 0;
    private boolean mResumed;
    String firebaseToken;

    /**
     * Throws RuntimeException if the package cannot be found.
     */
    private static int getAppVersion() {
        try {
            return Bus.getContext().getPackageManager()
                    .getPackageInfo(Bus.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Only the menu key's ACTION_UP is consumed; its ACTION_DOWN still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with Bus.unSubscribe in onDestroy.
        Bus.subscribe(this);

        if (checkPlayServices()) {
            firebaseMessaging = FirebaseMessaging.getInstance();

            firebaseToken = getRegistrationId();

            // getRegistrationId returns "" rather than null, both when nothing is stored and when
            // the stored token belongs to another versionCode.
            if (firebaseToken.isEmpty()) {
                registerInBackground();
            }
        } else {
            L.e("No valid Google Play Services APK found.");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    protected boolean isActivityResumed() {
        return mResumed;
    }

    @Override
    protected void onDestroy() {
        Bus.unSubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        countActivities++;
    }

    @Override
    protected void onStop() {
        countActivities--;
        // Resetting to 0 keeps the counter from going negative.
        if (countActivities <= 0) {
            checkRequest.clear();
            countActivities = 0;
        }
        super.onStop();
    }

    /**
     * Включаем кнопки "Назад" на Тулбаре
     * нужно реализовать пункт меню android.R.id.home
     *
     * @param backarrow
     */
    public void setDisplayHomeAsUpEnabled(boolean backarrow) {
        //noinspection ConstantConditions
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(backarrow);
    }


    /**
     * Checks that Google Play Services are available on the device.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Gets the stored registration token, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId() {
        String registrationId = Settings.inst.getStrValue("key_8", "");
        if (registrationId.isEmpty()) {
            L.e("Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        long registeredVersion = Settings.inst.getLongValue("key_9",
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            L.e("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * settings.
     *
     * @param regId registration ID
     */
    private void storeRegistrationId(String regId) {
        // Token and versionCode are saved together so getRegistrationId accepts the token only for
        // this build.
        int appVersion = getAppVersion();
        L.e("Saving regId on app version ", appVersion);
        Settings.inst.storeStrValue("key_8", regId);
        Settings.inst.storeLongValue("key_9", appVersion);
    }

    /**
     * Requests the FCM token asynchronously and sends it to the backend.
     */
    private void registerInBackground() {
        // doInBackground only starts the token request and returns at once, so "Device registered"
        // is logged before the token arrives, whatever the outcome.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (firebaseMessaging == null) {
                    firebaseMessaging = FirebaseMessaging.getInstance();
                }

                firebaseMessaging.getToken()
                        .addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                Log.w("FcmActivity", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            if (!TextUtils.isEmpty(token)) {
                                firebaseToken = token;
                                sendRegistrationIdToBackend(firebaseToken);
                            }
                        });
                return "Device registered";
            }

            @Override
            protected void onPostExecute(String msg) {
                L.e(msg);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the registration ID to the backend and stores it on success.
     *
     * @param regid The new registration token provided by FCM
     */
    private void sendRegistrationIdToBackend(final String regid) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The token is stored only after sendToken returns without throwing; on
                    // failure nothing is stored and the next onCreate requests a token again.
                    Requester.sendToken(regid);
                    //success -> save token
                    storeRegistrationId(regid);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }.start();
    }

}
