/*
 * Launch screen that routes the user before the catalog opens. A version in the stored forbidden
 * list goes to UpdateActivity. Otherwise it records the highest version code seen. It then skips
 * to MainActivity when server selection is disabled or already done, restoring the saved host. If
 * neither applies, it shows a host field with a preset spinner and stores the chosen host when
 * save is pressed.
 */
package ru.jalbetor.catalog.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.splashscreen.SplashScreen;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;

public class ServerSettingsActivity extends Activity implements View.OnClickListener {

    private EditText mBaseHost;

    public static Intent createIntent(final Context context) {
        return new Intent(context, ServerSettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // key_20 holds the comma-separated forbidden list that UpdateActivity writes; a missing or
        // empty value gives null versions.
        String ignoredVersions = Settings.inst.getStrValue("key_20", null);
        final String[] versions = !TextUtils.isEmpty(ignoredVersions) ? ignoredVersions.split(",") : null;
        boolean isCurrentVersionForbidden = Utils.isCurrentVersionIsForbidden(versions);
        if (isCurrentVersionForbidden) {
            final Intent intent = UpdateActivity.createIntent(this);
            startActivity(intent);
            finish();
            return;
        }
        final long lastVisitedVersion = Settings.inst.getLongValue("key_24", -1);
        final int currentVersionCode = Utils.getVersionCode();
        // key_24 is never lowered here: it is written when nothing is stored (-1) or the stored
        // code is older, so after going from 30 back to 28 it stays 30.
        if (lastVisitedVersion == -1 || currentVersionCode > lastVisitedVersion) {
            Settings.inst.storeLongValue("key_24", currentVersionCode);
        }

        if (!Const.IS_SERVER_SETTINGS_ENABLE) {
            final Intent intent = MainActivity.createIntent(this);
            startActivity(intent);
            finish();
            return;
        }

        // Once setup is marked done, both host fields come from the saved key_base_host, falling
        // back to the stage host when none was saved, and the form is never shown.
        final boolean isSettingsDone = Settings.inst.getBoolValue("key_3", false);
        if (isSettingsDone) {
            Requester.baseHost = Settings.inst.getStrValue("key_base_host", "https://stage.host.example");
            Requester.host = Settings.inst.getStrValue("key_base_host", "https://stage.host.example");
            final Intent intent = MainActivity.createIntent(this);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.ac_serversettings);
        findViewById(R.id.button_save).setOnClickListener(this);

        // The form starts from the stage host, and the text field is prefilled with it.
        Requester.baseHost = "https://stage.host.example";
        Requester.host = "https://stage.host.example";

        mBaseHost = findViewById(R.id.baseHost);
        mBaseHost.setText(Requester.host);

        final String[] data = new String[]{"https://stage.host.example", "https://stage.host.example",
                "https://main.host.example", "https://second.host.example"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, data);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        final Spinner spinner = findViewById(R.id.baseHostSpinner);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        // Picking a preset only copies its text into the field; whatever the field holds, possibly
        // edited by hand, is what onClick saves.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mBaseHost.setText(data[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both host fields get the trimmed text, and that single value is persisted under
        // key_base_host, which later launches read back.
        Requester.baseHost = mBaseHost.getText().toString().trim();
        Requester.host = mBaseHost.getText().toString().trim();
        Settings.inst.storeStrValue("key_base_host", Requester.baseHost);
        final Intent intent = MainActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a successful child result, keeping only the boolean under key_activity_result
        // (false if absent); the activity finishes whatever the result code.
        if (resultCode == RESULT_OK) {

            final Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                final Intent result = new Intent();
                result.putExtra("key_activity_result", extras.getBoolean("key_activity_result", false));
                this.setResult(RESULT_OK, result);
            } else {
                this.setResult(RESULT_OK);
            }


        }
        finish();
    }
}
