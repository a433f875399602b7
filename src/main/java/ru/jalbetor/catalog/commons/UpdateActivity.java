/*
 * Blocking screen for a forbidden app version. It offers a button to the store page and, when
 * online, asks VersionInfoManager for fresh version data. onVersionsLoad then stores the forbidden
 * list under key_20 and moves on to MainActivity if the current version is no longer forbidden.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.Arrays;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.model.VersionInfo;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.utils.VersionInfoManager;

public class UpdateActivity extends FcmActivity implements VersionInfoManager.VersionInfoListener {

    public static Intent createIntent(final Context context) {
        return new Intent(context, UpdateActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_update);
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=ru.jalbetor.catalog"));
                try {
                    // Opening the market URI can throw, for example when no app handles it; the
                    // error is logged and the screen closes either way.
                    startActivity(marketIntent);
                } catch (Exception ex) {
                    L.e(ex);
                }
                finish();
            }
        });

        // Offline, no request is made and the screen stays with only the update button.
        boolean isInternetAvailable = ReceiverConnectivity.getInternetAvailable();
        if (!isInternetAvailable) {
            return;
        }

        VersionInfoManager.getInstance().registerVersionInfoUpdateListener(this);
        VersionInfoManager.getInstance().updateVersionsInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VersionInfoManager.getInstance().unregisterVersionInfoUpdateListener(this);
    }

    @Override
    public void onVersionsLoad(VersionInfo info) {
        // No info or an empty forbidden list clears key_20, so the next launch reads no forbidden
        // versions, and opens the catalog.
        if (info == null || Utils.isEmpty(info.forbiddenVersions)) {
            Settings.inst.storeStrValue("key_20", "");
            final Intent intent = MainActivity.createIntent(this);
            startActivity(intent);
            finish();
            return;
        }
        // Arrays.toString gives for example "[12, 15]"; dropping the first and last characters
        // stores "12, 15", which ServerSettingsActivity splits on commas.
        String ignoredVersions = Arrays.toString(info.forbiddenVersions);
        final int stringIgnoredVersionsLength = TextUtils.isEmpty(ignoredVersions) ? 0 : ignoredVersions.length();
        if (stringIgnoredVersionsLength > 2) {
            // strip the surrounding brackets
            ignoredVersions = ignoredVersions.substring(1);
            ignoredVersions = ignoredVersions.substring(0, ignoredVersions.length() - 1);
            Settings.inst.storeStrValue("key_20", ignoredVersions);
        }
        final boolean isCurrentVersionForbidden = Utils.isCurrentVersionIsForbidden(info.forbiddenVersions);
        // While the current version is still forbidden the user stays here, with the list already
        // saved.
        if (!isCurrentVersionForbidden) {
            Settings.inst.storeStrValue("key_20", ignoredVersions);
            final Intent intent = MainActivity.createIntent(this);
            startActivity(intent);
            finish();
        }
    }
}
