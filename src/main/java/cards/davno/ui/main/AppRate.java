/*
 * Drives an in-app rating prompt from counters kept in shared preferences. postcardSended
 * increments "card_sending_count", and checkAppRate shows the star dialog once that count reaches
 * 2 and resets it, unless "app_already_rated" is set. Five stars opens the store page; fewer stars
 * open a second dialog that collects a message and sends it by e-mail. Leaving either dialog
 * without rating resets the counter, so the prompt waits for two more sendings. Reaching the end
 * of either path sets "app_already_rated", which stops all later prompts.
 */
package cards.davno.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cards.davno.R;
import cards.davno.util.Analytics;

import java.util.Locale;

import timber.log.Timber;

public class AppRate {
    private Activity activity;
    private Analytics analytics;
    private SharedPreferences shPreferences;

    /**
     * The activity supplies the inflater, resources, dialog context and intent launches used
     * below.
     */
    AppRate(Activity activity, Analytics analytics, SharedPreferences shPreferences) {
        this.shPreferences = shPreferences;
        this.analytics = analytics;
        this.activity = activity;
    }

    public void checkAppRate() {
        Timber.d("checkAppRate()");
        // Once the app is rated there are no more prompts, whatever the counter says.
        if (shPreferences.getBoolean("app_already_rated", false)) return;

        int cardSendingCount = shPreferences.getInt("card_sending_count", 0);
        Timber.d("cardSendingCount = " + cardSendingCount);
        // A count of 0 or 1 returns here; after two sendings it reads 2, is reset to 0 and the
        // dialog appears.
        if (cardSendingCount < 2) return;
        // Reset before showing, so the next prompt always needs two more sendings, however this
        // dialog ends.
        shPreferences.edit().putInt("card_sending_count", 0).apply();
        showAppRateDialog();
    }

    private void showAppRateDialog() {
        analytics.rateAppDisplayed();
        View appRateDialogView = activity.getLayoutInflater().inflate(R.layout.view_dialog_app_rate, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through the "not now" path or a completed
        // rating.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(appRateDialogView);
        final AlertDialog dialog = alertDialogBuilder.create();

        ImageView star_1 = appRateDialogView.findViewById(R.id.ivStar_1);
        ImageView star_2 = appRateDialogView.findViewById(R.id.ivStar_2);
        ImageView star_3 = appRateDialogView.findViewById(R.id.ivStar_3);
        ImageView star_4 = appRateDialogView.findViewById(R.id.ivStar_4);
        ImageView star_5 = appRateDialogView.findViewById(R.id.ivStar_5);
        // Rate records the chosen star count and redraws the stars; it starts at 0, meaning no
        // choice yet.
        final Rate rate = new Rate(star_1, star_2, star_3, star_4, star_5);

        // One listener serves all seven clickable views and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tvNotNowRate:
                        analytics.rateAppNotNow();
                        shPreferences.edit().putInt("card_sending_count", 0).apply();
                        dialog.dismiss();
                        break;
                    case R.id.btnRateApp:
                        // The dialog stays open here; handleStarRating decides whether to dismiss
                        // it.
                        handleStarRating(rate.getRate(), dialog);
                        break;
                    case R.id.ivStar_1:
                        rate.switchRate(1);
                        break;
                    case R.id.ivStar_2:
                        rate.switchRate(2);
                        break;
                    case R.id.ivStar_3:
                        rate.switchRate(3);
                        break;
                    case R.id.ivStar_4:
                        rate.switchRate(4);
                        break;
                    case R.id.ivStar_5:
                        rate.switchRate(5);
                        break;
                }
            }
        };
        appRateDialogView.findViewById(R.id.tvNotNowRate).setOnClickListener(listener);
        appRateDialogView.findViewById(R.id.btnRateApp).setOnClickListener(listener);
        star_1.setOnClickListener(listener);
        star_2.setOnClickListener(listener);
        star_3.setOnClickListener(listener);
        star_4.setOnClickListener(listener);
        star_5.setOnClickListener(listener);
        dialog.show();
    }


    /**
     * A rating of 0 only shows a toast and leaves the dialog open. A rating of 5 marks the app
     * rated before going to the store; 1 to 4 open the message dialog without setting the flag,
     * which is set only once a message goes out.
     */
    private void handleStarRating(int rate, AlertDialog dialog) {
        if (rate == 0) {
            Toast.makeText(activity, R.string.please_select_rating, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            if (rate == 5) {
                shPreferences.edit().putBoolean("app_already_rated", true).apply();
                openGooglePlayRate();
            } else {
                showMessageToDevelopersDialog(rate);
            }
        }
    }

    private void openGooglePlayRate() {
        analytics.rateAppFive();
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void showMessageToDevelopersDialog(final int rate) {
        analytics.rateAppMsgToDev();
        View msgToDevelopersDialogView = activity.getLayoutInflater().inflate(R.layout.view_dialog_msg_to_developers, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(msgToDevelopersDialogView);
        final AlertDialog dialog = alertDialogBuilder.create();

        final EditText etMsg = msgToDevelopersDialogView.findViewById(R.id.etMsg);

        // Cancel resets the counter, so the prompt comes back after two more sendings.
        msgToDevelopersDialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shPreferences.edit().putInt("card_sending_count", 0).apply();
                dialog.dismiss();
            }
        });

        msgToDevelopersDialogView.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userMsg = etMsg.getText().toString();
                handleUserMsg(rate, userMsg, dialog);
            }
        });
        dialog.show();
    }

    private void handleUserMsg(final int rate, final String userMsg, final AlertDialog dialog) {
        // Messages of five characters or fewer are refused with a toast and the dialog stays open:
        // "great" (5) is refused, "great!" (6) is accepted.
        if (userMsg.length() <= 5) {
            Toast.makeText(activity, R.string.enter_your_message, Toast.LENGTH_SHORT).show();
        } else {
            String[] to = new String[] {"feedback@mail.example"};
            // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps; subject,
            // recipient and body go in as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getMessageSubject(rate));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_TEXT, userMsg);
            try {
                activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.no_installed_email_clients, Toast.LENGTH_SHORT).show();
            }
            // Set even when no mail client was found, so the prompt does not return in either
            // case.
            shPreferences.edit().putBoolean("app_already_rated", true).apply();
            dialog.dismiss();
        }
    }

    private String getMessageSubject(int rate) {
        // A rating of 3 gives " (3)", which is appended to the app name.
        String rateStr = String.format(Locale.getDefault(), " (%d)", rate);
        String appName = activity.getString(R.string.app_name);
        return appName + rateStr;
    }

    /**
     * Called for each sent card; the count grows until checkAppRate resets it.
     */
    public static void postcardSended(SharedPreferences shPreferences) {
        int cardSendingCount = shPreferences.getInt("card_sending_count", 0) + 1;
        shPreferences.edit().putInt("card_sending_count", cardSendingCount).apply();
    }

    /**
     * An inner class, so it can use the outer activity's resources to load the two star drawables.
     */
    private class Rate {
        private int rate = 0;
        private ImageView star_1;
        private ImageView star_2;
        private ImageView star_3;
        private ImageView star_4;
        private ImageView star_5;
        private Drawable enabledStar;
        private Drawable disabledStar;

        Rate(ImageView star_1, ImageView star_2, ImageView star_3, ImageView star_4, ImageView star_5) {
            this.star_1 = star_1;
            this.star_2 = star_2;
            this.star_3 = star_3;
            this.star_4 = star_4;
            this.star_5 = star_5;
            enabledStar = activity.getResources().getDrawable(R.drawable.star_enabled);
            disabledStar = activity.getResources().getDrawable(R.drawable.star_disabled);
        }

        int getRate() {
            return rate;
        }

        /**
         * Callers pass 1 to 5; any other value changes the count, but since no case matches, the
         * stars keep their look.
         */
        void switchRate(int stars) {
            rate = stars;
            changeStars(stars);
        }

        /**
         * Stars up to the count get the enabled image and the rest the disabled one; 3 lights
         * stars 1 to 3 and dims 4 and 5.
         */
        private void changeStars(int stars) {
            switch (stars) {
                case 1:
                    star_1.setImageDrawable(enabledStar);
                    star_2.setImageDrawable(disabledStar);
                    star_3.setImageDrawable(disabledStar);
                    star_4.setImageDrawable(disabledStar);
                    star_5.setImageDrawable(disabledStar);
                    break;
                case 2:
                    star_1.setImageDrawable(enabledStar);
                    star_2.setImageDrawable(enabledStar);
                    star_3.setImageDrawable(disabledStar);
                    star_4.setImageDrawable(disabledStar);
                    star_5.setImageDrawable(disabledStar);
                    break;
                case 3:
                    star_1.setImageDrawable(enabledStar);
                    star_2.setImageDrawable(enabledStar);
                    star_3.setImageDrawable(enabledStar);
                    star_4.setImageDrawable(disabledStar);
                    star_5.setImageDrawable(disabledStar);
                    break;
                case 4:
                    star_1.setImageDrawable(enabledStar);
                    star_2.setImageDrawable(enabledStar);
                    star_3.setImageDrawable(enabledStar);
                    star_4.setImageDrawable(enabledStar);
                    star_5.setImageDrawable(disabledStar);
                    break;
                case 5:
                    star_1.setImageDrawable(enabledStar);
                    star_2.setImageDrawable(enabledStar);
                    star_3.setImageDrawable(enabledStar);
                    star_4.setImageDrawable(enabledStar);
                    star_5.setImageDrawable(enabledStar);
                    break;
            }
        }
    }
}
