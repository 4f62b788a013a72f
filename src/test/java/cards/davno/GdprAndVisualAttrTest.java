/*
 * Robolectric tests that drive GDPRActivity through its buttons and its back key, and that check
 * how VisualAttr reads the visual_attributes preference. chooseAndClose builds a fresh activity
 * for each choice, clicks yes or no, and runs the main looper so the screen can settle. It then
 * checks the text, closes the screen and returns the finished activity, so a test can read the
 * consent from its result intent. The VisualAttr test writes JSON into the default shared
 * preferences and calls updateInstance after each write, before it reads any getter.
 */
package cards.davno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cards.davno.ui.VisualAttr;
import cards.davno.ui.gdpr.GDPRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GdprAndVisualAttrTest {

    private GDPRActivity chooseAndClose(boolean agree) {
        GDPRActivity activity = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        activity.findViewById(agree ? R.id.tv_yes : R.id.tv_no).performClick();
        // Runs any tasks left on the main looper, so the text check below sees the screen after
        // the click and does not race queued UI work.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) activity.findViewById(R.id.tv_text)).getText().toString();
        assertEquals(activity.getString(agree ? R.string.gdpr_agree_text : R.string.gdpr_disagree_text), text);
        activity.findViewById(R.id.ll_button_close).performClick();
        assertTrue(activity.isFinishing());
        // Both choices close with RESULT_OK, so the choice itself is carried only by the consent
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void gdprAgreeAndDisagreeReturnTheConsent() {
        // Each read defaults to the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing by default.
        assertTrue(shadowOf(chooseAndClose(true)).getResultIntent().getBooleanExtra(GDPRActivity.RESULT_EXTRA_CONSENT, false));
        assertFalse(shadowOf(chooseAndClose(false)).getResultIntent().getBooleanExtra(GDPRActivity.RESULT_EXTRA_CONSENT, true));
    }

    @Test
    public void gdprBackWorksOnlyWhenEnabled() {
        // Built without EXTRA_BACK_ENABLED, so the back key must leave the screen open.
        GDPRActivity locked = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        locked.onBackPressed();
        assertFalse(locked.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GDPRActivity.class)
                .putExtra(GDPRActivity.EXTRA_BACK_ENABLED, true);
        ActivityController<GDPRActivity> open = Robolectric.buildActivity(GDPRActivity.class, intent).setup();
        open.get().onBackPressed();
        assertTrue(open.get().isFinishing());
    }

    @Test
    public void visualAttrReadsColourAndPaddingAndFallsBackOnBadInput() {
        Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("visual_attributes", "{\"actionBarColor\":\"#FF112233\",\"padding\":\"8dp\"}").commit();
        VisualAttr.updateInstance(context);
        assertEquals(0xFF112233, VisualAttr.getActionBarColor(context));
        assertEquals(8 * density, VisualAttr.getPadding(context), 0.01);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("visual_attributes", "{\"actionBarColor\":\"#FF112233\",\"padding\":\"8.5dp\"}").commit();
        VisualAttr.updateInstance(context);
        assertEquals(Color.parseColor("#FFA7A7A7"), VisualAttr.getActionBarColor(context));
        assertEquals(5 * density, VisualAttr.getPadding(context), 0.01);
    }
}
