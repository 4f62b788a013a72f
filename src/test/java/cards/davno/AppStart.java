package cards.davno;

import static cards.davno.AppDriver.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cards.davno.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the app in Robolectric against
 * the config-server replacement, agrees on the GDPR screen, prints the card list and writes a
 * screenshot to target/start-screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static String mark(RecyclerView.ViewHolder holder, int id, String word) {
        return holder.itemView.findViewById(id).getVisibility() == View.VISIBLE ? " [" + word + "]" : "";
    }

    @Test
    public void start() throws IOException {
        System.out.println("Config server: " + AppDriver.SERVER.updateUrl());
        MainActivity main = AppDriver.startWithConsent();
        RecyclerView list = main.findViewById(R.id.cardsList);
        System.out.println("Card list:");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            list.scrollToPosition(position);
            idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            System.out.println("  " + position + ": " + ((TextView) holder.itemView.findViewById(R.id.textView)).getText()
                    + mark(holder, R.id.ivPremiumIcon, "premium") + mark(holder, R.id.ivAnimatedIcon, "animated")
                    + mark(holder, R.id.ivSticker, "sticker"));
        }
        list.scrollToPosition(0);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        idleUntil(() -> ((ImageView) first.itemView.findViewById(R.id.imageView)).getDrawable() != null);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
