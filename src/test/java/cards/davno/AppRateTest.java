package cards.davno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cards.davno.ui.main.AppRate;
import cards.davno.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating prompt after two sends. */
@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Two cards sent, then the list comes back: the rating dialog. */
    private MainActivity listAfterTwoSends() {
        AppRate.postcardSended(prefs);
        AppRate.postcardSended(prefs);
        MainActivity main = AppDriver.launch(AppDriver.SERVER.updateUrl()).get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs.getInt("card_sending_count", -1));
        return main;
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingDialogNotNowNoStarsFiveStarsAndMessageToDevelopers() {
        AppDriver.startWithConsent();
        listAfterTwoSends();
        click(R.id.tvNotNowRate);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppDriver.logged("FirebaseAnalytics", "rate_app_not_now"));

        MainActivity main = listAfterTwoSends();
        click(R.id.btnRateApp);
        assertEquals(main.getString(R.string.please_select_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.ivStar_5);
        click(R.id.btnRateApp);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=cards.davno", market.getDataString());
        assertTrue(prefs.getBoolean("app_already_rated", false));

        prefs.edit().putBoolean("app_already_rated", false).commit();
        main = listAfterTwoSends();
        Dialog rating = ShadowDialog.getLatestDialog();
        click(R.id.ivStar_3);
        click(R.id.btnRateApp);
        assertFalse(rating.isShowing());
        EditText etMsg = ShadowDialog.getLatestDialog().findViewById(R.id.etMsg);
        etMsg.setText("Nice!");
        click(R.id.btnSend);
        assertEquals(main.getString(R.string.enter_your_message), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("app_already_rated", false));
        etMsg.setText("Please add more cards");
        click(R.id.btnSend);
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Greeting Cards (3)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(prefs.getBoolean("app_already_rated", false));
    }
}
