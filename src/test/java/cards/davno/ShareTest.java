/*
 * Sends a GIF card end to end: opens the card at index 2, waits for the GIF to reach the cache,
 * types a message and presses Send. It then checks the chooser intent, the clipboard and the send
 * counter. An activity that accepts image shares is registered first. Afterwards the activity
 * lifecycles are stepped by hand to mimic returning from the share screen. Last, a second card is
 * opened to show that another send can start.
 */
package cards.davno;

import static cards.davno.AppDriver.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import cards.davno.ui.main.MainActivity;
import cards.davno.ui.postcard.MessageEnterActivity;
import cards.davno.ui.postcard.SingleImageActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Message and share, and a second card sent after the first. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Opens the card at the given index, waits until the cache holds the named file, presses Send
     * and returns the controller of the message screen.
     */
    private static ActivityController<MessageEnterActivity> openMessage(MainActivity main, int index, String file) {
        SingleImageActivity card = AppDriver.openCard(main, index).get();
        idleUntil(() -> new File(card.getFilesDir(), "cards_cache/" + file).exists());
        card.findViewById(R.id.btnSend).performClick();
        return AppDriver.follow(card, MessageEnterActivity.class);
    }

    @Test
    public void sendSharesTheCachedCardWithTheTextThenAnotherCardCanBeSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName messenger = new ComponentName("some.messenger", "some.messenger.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        MainActivity main = AppDriver.startWithConsent();
        ActivityController<SingleImageActivity> cardController = AppDriver.openCard(main, 2);
        SingleImageActivity card = cardController.get();
        File gif = new File(card.getFilesDir(), "cards_cache/card3.gif");
        idleUntil(gif::exists);
        // The relative path assumes the test runs from the project root; the cached copy must
        // match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/appconfig/img/card3.gif").toPath()), Files.readAllBytes(gif.toPath()));
        card.findViewById(R.id.btnSend).performClick();
        ActivityController<MessageEnterActivity> messageController = AppDriver.follow(card, MessageEnterActivity.class);
        MessageEnterActivity message = messageController.get();

        ((EditText) message.findViewById(R.id.edit_text)).setText("Many happy returns");
        message.findViewById(R.id.btnSend).performClick();
        Intent chooser = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the typed message, a newline, then the signature line; the
        // clipboard holds the same text.
        String text = "Many happy returns\nSent with Greeting Cards";
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(Uri.parse("content://cards.davno.paris/cards/card3.gif"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Happy Birthday!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Starts from 0, so the first send leaves the counter at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("card_sending_count", 0));

        // the share screen covers the message screen; coming back closes it
        messageController.pause().stop().saveInstanceState(new Bundle()).start().resume();
        // The stop and the saved state between the two resumes stand for leaving to the share app
        // and coming back.
        assertTrue(message.isFinishing());
        // the card screen shows the after-send interstitial, then goes back to the list
        cardController.pause().resume();
        assertFalse(card.isFinishing());
        // The first return keeps the card open and the second closes it, so exactly two pause and
        // resume rounds are needed.
        cardController.pause().resume();
        assertTrue(card.isFinishing());

        // Uses index 0 and its JPEG, so a message screen that opens unfinished shows that the
        // first send left nothing behind that would close it.
        MessageEnterActivity second = openMessage(main, 0, "card1.jpg").get();
        assertFalse(second.isFinishing());
    }
}
