/*
 * Tests a first start and a later start, the config download dialog and its reload button, the
 * dialog surviving a recreate, and a tap on a card. The dialog is the view of the fragment tagged
 * configs_download, null once that fragment is gone. The card list is the cardsList RecyclerView,
 * which holds 4 cards from the served config. Failed downloads come from pointing the app, through
 * the cards.config.url system property, at a port that was opened and then closed again.
 */
package cards.davno;

import static cards.davno.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import appconfig.ConfigServer;
import cards.davno.ui.main.MainActivity;
import cards.davno.ui.postcard.AbsSingleImageActivity;
import cards.davno.ui.postcard.SingleImageActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start, config download, card list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for each test, so this field follows the application of the
     * current test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static View dialog(MainActivity main) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("configs_download");
        // Returns null when the fragment is gone, and also while its view has not been created.
        return f == null ? null : f.getView();
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.cardsList);
    }

    @Test
    public void firstStartDownloadsAsksConsentAndListsCardsLaterStartListsAtOnce() {
        // only the download dialog downloads, and its success opens the GDPR screen
        MainActivity main = AppDriver.startWithConsent();
        assertNull(dialog(main));
        assertEquals(4, list(main).getAdapter().getItemCount());
        assertTrue(prefs.getBoolean("gdpr_consent", false));
        assertTrue(prefs.getBoolean("gdpr_consent_has_result", false));

        // The second launch uses the same address, and the config saved by the first launch lets
        // the list appear with no dialog.
        MainActivity later = AppDriver.launch(AppDriver.SERVER.updateUrl()).get();
        assertNull(dialog(later));
        assertEquals(4, list(later).getAdapter().getItemCount());
    }

    private static String closedServerUrl() throws IOException {
        // Port 0 lets the OS pick a free port, and try-with-resources closes it again, so nothing
        // listens at the returned address.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/cards/Update";
        }
    }

    @Test
    public void failedDownloadsShowReloadAndReloadSucceedsOnceTheServerHasData() throws IOException {
        MainActivity main = AppDriver.launch(closedServerUrl()).get();
        idleUntil(() -> dialog(main).findViewById(R.id.layReload).getVisibility() == View.VISIBLE);

        File dataDir = folder.newFolder();
        // A ConfigServer over an empty folder has no JSON file, so it answers every update with
        // the error status and the retry still fails.
        ConfigServer empty = AppDriver.startServer(dataDir);
        try {
            // Set before the click, so the retry goes to the new server rather than the closed
            // port.
            System.setProperty("cards.config.url", empty.updateUrl());
            dialog(main).findViewById(R.id.ibReload).performClick();
            // The reload row is hidden at once while the retry runs, and it comes back when the
            // retry fails.
            assertEquals(View.GONE, dialog(main).findViewById(R.id.layReload).getVisibility());
            idleUntil(() -> dialog(main).findViewById(R.id.layReload).getVisibility() == View.VISIBLE);
            assertFalse(prefs.contains("images_config"));

            // With cards.davno.json present, the server answers that app's post with a config, so
            // the next reload succeeds and the dialog removes itself.
            Files.copy(new File("stubs/appconfig/cards.davno.json").toPath(), new File(dataDir, "cards.davno.json").toPath());
            dialog(main).findViewById(R.id.ibReload).performClick();
            idleUntil(() -> dialog(main) == null);
            assertTrue(prefs.getString("images_config", "").contains("Fireworks"));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void aDialogRecreatedByRotationDownloadsAgainDismissesItselfAndListsTheCards() throws IOException {
        ActivityController<MainActivity> controller = AppDriver.launch(closedServerUrl());
        idleUntil(() -> dialog(controller.get()).findViewById(R.id.layReload).getVisibility() == View.VISIBLE);
        System.setProperty("cards.config.url", AppDriver.SERVER.updateUrl());
        // The recreated activity brings back the dialog fragment, and it must download again from
        // the new address before the GDPR step.
        MainActivity rotated = AppDriver.passDownloadAndGdpr(controller.recreate().get(), true);
        assertNull(dialog(rotated));
        assertEquals(4, list(rotated).getAdapter().getItemCount());
    }

    @Test
    public void tappingTheThirdCardOpensItAndLogsTheClick() {
        SingleImageActivity card = AppDriver.openCard(AppDriver.startWithConsent(), 2).get();
        // The list index 2 is passed on as IMAGE_ID, while the logged postcard_id is 103, so the
        // analytics id is not the position.
        assertEquals(2, card.getIntent().getIntExtra(AbsSingleImageActivity.IMAGE_ID, -1));
        assertTrue(AppDriver.logged("FirebaseAnalytics", "card_click postcard_id=103"));
    }
}
