/*
 * Launches the app's start screens as Robolectric activities and follows the chain of started
 * intents through the server-settings screen, the update screen, the terms and agreement screens
 * and MainActivity. Each test sets Settings values before launching to choose a path, and some
 * stop, restart or reconfigure the replacement server to cover failures and forbidden versions.
 * next checks the class of the last started intent and sets up that activity the way the system
 * would. The last two tests check usage stats, including stats queued in the database while the
 * server is down.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import ru.jalbetor.catalog.agreement.InputAgreementActivity;
import ru.jalbetor.catalog.commons.AgreementActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ServerSettingsActivity;
import ru.jalbetor.catalog.commons.UpdateActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;

/** Start, first launch, update check and usage statistics, run from the launcher against the replacement server. */
public class StartJobsTest extends AppTest {

    @Test
    public void hostPickerSavesTheHostAndALaterStartReusesIt() throws Exception {
        // With key_3 false and an empty base host, the settings screen shows the host field
        // prefilled with the stage host.
        Settings.inst.storeBoolValue("key_3", false);
        Settings.inst.storeStrValue("key_base_host", "");
        ServerSettingsActivity picker = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://stage.host.example", ((EditText) picker.findViewById(R.id.baseHost)).getText().toString());
        ((EditText) picker.findViewById(R.id.baseHost)).setText(" " + host + " ");
        // The host was typed with spaces around it; saving stores it trimmed, sets Requester.host
        // and opens MainActivity.
        picker.findViewById(R.id.button_save).performClick();
        assertEquals(host, Settings.inst.getStrValue("key_base_host", null));
        assertEquals(host, Requester.host);
        settle(next(picker, MainActivity.class));

        // With key_3 true and both Requester hosts cleared, the screen reads the saved host back
        // into Requester.host and goes straight on to MainActivity.
        Settings.inst.storeBoolValue("key_3", true);
        Requester.baseHost = Requester.host = "";
        ServerSettingsActivity splash = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        assertEquals(host, Requester.host);
        next(splash, MainActivity.class);
    }

    @Test
    public void storedForbiddenVersionStopsTheStartUntilARecheckAllowsIt() throws Exception {
        // key_20 holds a comma-separated version list; listing the running version sends the start
        // to UpdateActivity.
        Settings.inst.storeStrValue("key_20", "1.0.0, " + Utils.getVersionName());
        ServerSettingsActivity splash = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        UpdateActivity update = next(splash, UpdateActivity.class);
        // UpdateActivity rechecks with the server; the stored list is replaced by the server's and
        // MainActivity is started next.
        await(update, () -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals("1.0.0, 2.0.3", Settings.inst.getStrValue("key_20", null));
        next(update, MainActivity.class);
    }

    @Test
    public void firstLaunchShowsTermsAndTheAgreementFromTheServer() throws Exception {
        Settings.inst.storeBoolValue("key_3", false);
        MainActivity main = startMain();
        // With key_3 false, MainActivity starts the terms screen for a result; the test builds
        // that screen from the intent and later passes its result back by hand.
        ShadowActivity.IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
        InputAgreementActivity welcome = Robolectric.buildActivity(InputAgreementActivity.class, terms.intent).setup().get();
        welcome.findViewById(R.id.button_agreement).performClick();
        AgreementActivity agreement = next(welcome, AgreementActivity.class);
        WebView web = agreement.findViewById(R.id.web_view);
        // The agreement text is loaded into the WebView as data, so the test waits until the
        // shadow records a load.
        await(agreement, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Пользовательское соглашение"));

        // Accepting sets key_3 and finishes with RESULT_OK, after which MainActivity keeps
        // running.
        welcome.findViewById(R.id.button_login).performClick();
        assertTrue(Settings.inst.getBoolValue("key_3", false));
        shadowOf(main).receiveResult(terms.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertFalse(main.isFinishing());
    }

    @Test
    public void declinedTermsCloseTheAppAndAnUnreachableAgreementOffersRetry() throws Exception {
        Settings.inst.storeBoolValue("key_3", false);
        MainActivity main = startMain();
        ShadowActivity.IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
        InputAgreementActivity welcome = Robolectric.buildActivity(InputAgreementActivity.class, terms.intent).setup().get();
        // Going back from the terms screen gives a result that makes MainActivity finish.
        welcome.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(main).receiveResult(terms.intent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        assertTrue(main.isFinishing());

        server.stop();
        // Built with no intent while the server is down, the agreement screen shows its internet
        // error panel; after the restart, its retry button must hide the panel.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        View error = agreement.findViewById(R.id.welcome_internet_error_panel);
        await(agreement, () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        server.start(port());
        agreement.findViewById(R.id.welcome_internet_error_button).performClick();
        await(agreement, () -> error.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void forbiddenVersionFromTheServerOpensTheUpdateScreen() throws Exception {
        // The server lists the running version as forbidden, so MainActivity stores the list under
        // key_20, finishes and starts UpdateActivity.
        server.forbidVersions("1.0.0", Utils.getVersionName());
        MainActivity main = startMain();
        await(main, main::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals("1.0.0, " + Utils.getVersionName(), Settings.inst.getStrValue("key_20", null));
        UpdateActivity update = next(main, UpdateActivity.class);
        settle(update);
        assertFalse(update.isFinishing());
        // The update button opens the store page for the app's package and closes the update
        // screen.
        update.findViewById(R.id.update_button).performClick();
        assertEquals("market://details?id=ru.jalbetor.catalog", shadowOf(update).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());
    }

    @Test
    public void startedAppReportsUsageToTheServer() throws Exception {
        // Both stats arrive later, so the wait needs both of them; the assertions print the whole
        // stat list if either is missing.
        await(startMain(), () -> server.stats().stream().anyMatch(s -> s.contains(" | become_active | "))
                && server.stats().stream().anyMatch(s -> s.contains(" | view | MainScreen | ")));
        List<String> stats = server.stats();
        assertTrue(stats.toString(), stats.stream().anyMatch(s -> s.contains(" | become_active | ")));
        assertTrue(stats.toString(), stats.stream().anyMatch(s -> s.contains(" | view | MainScreen | ")));
    }

    @Test
    public void statsSentWhileTheServerIsDownAreResentWithTheNextOne() throws Exception {
        // The first stat goes through while the server is still up.
        Requester.sendStat("view", "first");
        server.stop();
        try {
            // Whether or not this call throws, the failed stat's URL must be left queued in the
            // database.
            Requester.sendStat("view", "offline");
        } catch (Exception expected) {
            // the URL stays queued in the database
        }
        assertTrue(Database.getInst().getStatsUrl().stream().anyMatch(u -> u.contains("offline")));
        server.start(port());
        // The next successful send also resends the queued URL, and the queue is empty afterwards.
        assertTrue(Requester.sendStat("view", "online"));
        assertTrue(server.stats().stream().anyMatch(s -> s.contains(" | offline | ")));
        assertTrue(Database.getInst().getStatsUrl().isEmpty());
    }

    private int port() {
        // Takes the digits after the last colon of host, so host must end in a port.
        return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
    }

    private MainActivity startMain() {
        // Uses MainActivity's own createIntent, so the launch goes through the same intent the app
        // builds itself.
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** The activity the given one started last, built and set up as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading the started intent also removes it from the shadow's record; a wrong class fails
        // here, before any setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
