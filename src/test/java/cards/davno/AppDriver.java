package cards.davno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import appconfig.ConfigServer;
import cards.davno.ui.gdpr.GDPRActivity;
import cards.davno.ui.main.MainActivity;
import cards.davno.ui.postcard.SingleImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Drives the app as a user does, against the config-server replacement. */
public class AppDriver {
    /** One server for the whole run, so the cards' addresses stay the same from test to test. */
    public static final ConfigServer SERVER = startServer(new File("stubs/appconfig"));

    public static ConfigServer startServer(File dataDir) {
        try {
            return new ConfigServer(0, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the launcher against the given config server. */
    public static ActivityController<MainActivity> launch(String updateUrl) {
        System.setProperty("cards.config.url", updateUrl);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller;
    }

    /** Waits for the download, answers the GDPR screen and hands its result back to the list. */
    public static MainActivity passDownloadAndGdpr(MainActivity main, boolean agree) {
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, request).setup().get();
        gdpr.findViewById(agree ? R.id.tv_yes : R.id.tv_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gdpr.findViewById(R.id.ll_button_close).performClick();
        shadowOf(main).receiveResult(request, shadowOf(gdpr).getResultCode(), shadowOf(gdpr).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static MainActivity startWithConsent() {
        return passDownloadAndGdpr(launch(SERVER.updateUrl()).get(), true);
    }

    /** Taps the card at index on the list and shows the card screen it opens. */
    public static ActivityController<SingleImageActivity> openCard(MainActivity main, int index) {
        RecyclerView list = main.findViewById(R.id.cardsList);
        list.scrollToPosition(index);
        idleUntil(() -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        return follow(main, SingleImageActivity.class);
    }

    /** Builds and shows the next activity that {@code from} started, which must be of the given type. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}
