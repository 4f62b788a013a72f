package cards.davno.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cards.davno.R;

public class SDCard {

    /**
     * Tells that the card can't be written to storage; its button runs the given listener.
     */
    public static void showNoWritableAlert(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sd_card_not_writable)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
