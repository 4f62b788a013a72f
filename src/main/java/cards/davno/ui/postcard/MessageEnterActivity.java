/*
 * Shows a dialog-sized screen where the user types a message to send with a postcard image, then
 * hands the image and the text to another app through a share chooser. The send handler picks the
 * image by the position extra, appends a stored postfix and copies the text to the clipboard. On
 * Android N and later it shares the cached file through a FileProvider content URI; earlier
 * versions first copy the file to the public Pictures directory, asking for storage permission and
 * resuming after the grant. A send flag, saved with instance state and mirrored in a static field,
 * makes the screen close once the user returns or it is recreated.
 */
package cards.davno.ui.postcard;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cards.davno.Config;
import cards.davno.R;
import cards.davno.configs.AppodealManager;
import cards.davno.configs.ImageManager;
import cards.davno.model.Image;
import cards.davno.ui.main.AppRate;
import cards.davno.util.FinishActivity;
import cards.davno.util.PermissionsUtils;
import cards.davno.util.SDCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import timber.log.Timber;

public class MessageEnterActivity extends Activity {

    private EditText editText;
    /**
     * Index into ImageManager's image list, taken from the launching intent.
     */
    private int position;
    private SharedPreferences shPreferences;

    /**
     * Request code that lets onRequestPermissionsResult recognise the storage permission request
     * made by sharePostcard.
     */
    private static final int PERMISSIONS_REQ_CODE = 4722;
    /**
     * Image and text held while the permission dialog is open, so sharePostcard can be called
     * again with the same arguments once access is granted.
     */
    private Image afterPermissionsImage;
    private String afterPermissionsText;
    /**
     * Static, so it is shared by every instance of this activity: raised in onSaveInstanceState
     * and taken from a restored bundle, then checked in checkRestoreInstance and onResume to close
     * the screen after a send.
     */
    public static boolean sendMessage;
    private boolean shownAfterShowAds; // дополнительная реклама уже показана; сохраняется при пересоздании экрана, чтобы не показывать еще раз
    private boolean clickedSendButton = false; // после нажатия "Отправить" воссозданный экран сразу закрывается

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_enter);

        // Runs before the layout is used so a screen recreated after sending finishes early;
        // finish() does not return from onCreate, so the rest of the method still runs.
        checkRestoreInstance(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Full width but 70% of the display height, e.g. a 1080x1920 screen gives a 1080x1344
        // window.
        getWindow().setLayout(width, (int) (height*0.7));

        // Defaults to 0, the first image, when the extra is missing.
        position = getIntent().getIntExtra(SingleImageActivity.IMAGE_ID, 0);

        shPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        AppodealManager appodealManager = AppodealManager.getInstance(this);
        if (appodealManager != null && !shownAfterShowAds) { // не запрашиваем показ повторно после пересоздания экрана
            appodealManager.resolveAfterShowBanner(this);
            shownAfterShowAds = true;
        }

        editText = findViewById(R.id.edit_text);
        editText.setSelected(true);
    }

    /**
     * Handles the send button; v may be null, in which case hiding the keyboard is skipped.
     */
    public void sendButtonClicked(View v) {
        // скроем клавиатуру
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // 1. Получаем фотографию для отправки
        Image image = ImageManager.getInstance(this).getImages().get(position);

        // The postfix comes from preferences and is empty if none was stored, leaving the typed
        // message alone.
        String text = editText.getText().toString() + createMessagePostfix();
        if (Config.get().needAppRated()) {
            AppRate.postcardSended(shPreferences);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sharePostcardByFileProvider(image, text);
        } else {
            sharePostcard(image, text);
        }

    }

    /**
     * Shares the cached card file in place, without copying it; the receiving app reads it through
     * the granted content URI.
     */
    private void sharePostcardByFileProvider(Image image, String text) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getMessageSubject());
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);

        // Lets the app that handles the intent read the content URI placed in EXTRA_STREAM.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File sourceFile = new File(image.getCacheFullCardPath(this));
        Timber.tag("MsgTag").d("image cache path: " + image.getCacheFullCardPath(this));

        // для поддержки Nougat отдаем файл через FileProvider
        Uri imageUri = FileProvider.getUriForFile(this, "cards.davno.paris", sourceFile);
        Timber.tag("MsgTag").d("image uri: " + imageUri.toString());

        intent.setType(image.isGif() ? "image/gif" : "image/jpeg");

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // Set before the chooser opens, so the state saved when this screen goes to the background
        // records the send.
        clickedSendButton = true;
        copyToClipboard(text);

        // If no app can handle the intent nothing is started, although the text has already been
        // copied and the send flag set.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.where_to_send)));
        }

    }

    /**
     * Copies the card into the public Pictures directory and shares it by file URI; it may run
     * twice, the second time from the permission callback.
     */
    private void sharePostcard(Image image, String text) {
        List<String> neededAdditionalPermissions = PermissionsUtils.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (neededAdditionalPermissions.size() > 0) {
            PermissionsUtils.requestPermissions(this, neededAdditionalPermissions, PERMISSIONS_REQ_CODE);
            // если откажутся - забьем на шеринг и все. Если разрешат - вызовем повторно.
            afterPermissionsImage = image;
            afterPermissionsText = text;
            return;
        }

        File outFile;
        // 2. сохраняем ее на sd-карте
        if (image.isGif()) {
            // The copy is named by image id and extension, e.g. id 42 with extension jpg gives
            // Pictures/42.jpg, replacing any earlier copy of the same card.
            outFile = writeGifOnSD(new File(image.getCacheFullCardPath(this)), image.id + "." + image.getImageExtension());
        } else {
            // Non-GIF cards are re-encoded from the cached Bitmap as JPEG.
            outFile = writeBitmapOnSD(image.getCacheFullCard(this), image.id + "." + image.getImageExtension());
        }
        // Null means an old copy could not be deleted or all three write attempts failed; the
        // alert's button then closes the task's activities, via finishAffinity on API 16 and later
        // or FinishActivity below that.
        if (outFile == null) {
            SDCard.showNoWritableAlert(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {
                        FinishActivity.start(MessageEnterActivity.this);
                    }
                }
            });
            return;
        }
        // A plain file URI, usable here because this branch runs only below Android N.
        Uri uri = Uri.parse("file://" + outFile.getPath());

        clickedSendButton = true;
        copyToClipboard(text);

        // 3. отправляем
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getMessageSubject());
        Timber.tag("MsgTag").d("getMessageSubject = " + getMessageSubject());
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        intent.setType(image.isGif() ? "image/gif" : "image/jpeg");
        startActivity(Intent.createChooser(intent, getString(R.string.where_to_send)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled; other codes go to the superclass alone.
        switch (requestCode) {
            case PERMISSIONS_REQ_CODE:
                checkPermissionsRequest(permissions, grantResults);
                break;
        }
    }

    private void checkPermissionsRequest(String[] permissions, int[] grantResults) {
        // On grant the share is retried with the stashed image and text; on denial only a toast is
        // shown and nothing is sent.
        PermissionsUtils.checkRequest(permissions, grantResults, new PermissionsUtils.CheckRequestListener() {
            @Override
            public void permissionsGranted() {
                sharePostcard(afterPermissionsImage, afterPermissionsText);
            }

            @Override
            public void permissionsNotGranted(List<String> permissionsNotGranted) {
                Toast.makeText(MessageEnterActivity.this, R.string.toast_permissions_denied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the Bitmap as JPEG at quality 90 into the public Pictures directory and returns the
     * file, or null if an existing file cannot be deleted or writing fails three times.
     */
    private File writeBitmapOnSD(Bitmap image, String fileName) {
        Timber.d("fileName: "+fileName);
        String path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)) + "/" + fileName;
        File outFile = new File(path);
        // if file exist - delete
        if (outFile.exists()) {
            boolean deleted = outFile.delete();
            if (!deleted) {
                return null;
            }
        }
        // try to save this into sd-card, up to 3 attempts
        int countTries = 0;
        boolean success = false;
        // Each pass reopens the stream, truncating the file, so a partial write from a failed
        // attempt is overwritten; the third exception returns null.
        while (!success) {
            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(outFile);
                image.compress(Bitmap.CompressFormat.JPEG, 90, fOut); // saving the Bitmap to a file compressed as a JPEG
                fOut.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                countTries++;
                if (countTries >= 3) {
                    return null;
                }
            } finally {
                // Closed after every attempt, failed ones included, before the loop decides
                // whether to retry.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return outFile;
    }
    /**
     * Copies the GIF bytes unchanged, since Bitmap.CompressFormat has no GIF format and a Bitmap
     * holds a single frame; the delete and three-attempt rules match writeBitmapOnSD.
     */
    private File writeGifOnSD(File source, String fileName) {
        String path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)) + "/" + fileName;
        File outFile = new File(path);
        // if file exist - delete
        if (outFile.exists()) {
            boolean deleted = outFile.delete();
            if (!deleted) {
                return null;
            }
        }
        // try to save this into sd-card, up to 3 attempts
        int countTries = 0;
        boolean success = false;
        while (!success) {
            OutputStream fOut = null;
            FileInputStream fIn = null;
            try {
                fOut = new FileOutputStream(outFile);
                fIn = new FileInputStream(source);
                byte[] buf = new byte[8192];
                int len;
                // read returns -1 at end of file; only len bytes of each 8 KB chunk are written,
                // since the last read is usually short.
                while ((len = fIn.read(buf)) != -1) {
                    fOut.write(buf, 0, len);
                }
                fOut.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                countTries++;
                if (countTries >= 3) {
                    return null;
                }
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return outFile;
    }

    private void copyToClipboard(String text) {
        // Nothing is copied and no toast is shown for null or empty text.
        if (text == null || text.isEmpty()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.message_copied, Toast.LENGTH_SHORT).show();
    }

    private String getMessageSubject() {
        // Empty when the celebration_name preference is unset.
        return shPreferences.getString("celebration_name", "");
    }

    private String createMessagePostfix() {
        return shPreferences.getString("message_postfix", "");
    }

    /**
     * Runs as the screen goes to the background, including when the chooser covers it; after a
     * send it raises the static flag so onResume closes the screen on return. checkRestoreInstance
     * reads both keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
        if (clickedSendButton) {
            sendMessage = true;
        }
        outState.putBoolean("sendMessage", clickedSendButton);
        outState.putBoolean("shownAfterShowAds", shownAfterShowAds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        Timber.d("onSaveInstanceState");
        if (clickedSendButton) {
            sendMessage = true;
        }
        outState.putBoolean("sendMessage", clickedSendButton);
        outState.putBoolean("shownAfterShowAds", shownAfterShowAds);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Timber.d("onRestoreInstanceState");
        // Applies the saved flags again after onCreate already did; the bundle holds the same
        // keys, so the outcome is the same.
        checkRestoreInstance(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        checkRestoreInstance(savedInstanceState);
    }

    /**
     * Called from onCreate and both restore callbacks: a bundle overwrites the static flag and the
     * ad marker with saved values (false if missing), and a raised flag finishes the screen.
     */
    private void checkRestoreInstance(Bundle savedInstanceState) {
        Timber.d("sendMessage = " + sendMessage);
        if (savedInstanceState != null) {
            sendMessage = savedInstanceState.getBoolean("sendMessage", false);
            shownAfterShowAds = savedInstanceState.getBoolean("shownAfterShowAds", false);
        }
        if (sendMessage) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the chooser after a send arrives here with the flag raised, so the
        // screen closes instead of showing the message again.
        if (sendMessage) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        Timber.d("onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Timber.d("onStart");
        super.onStart();
    }

    /**
     * Closes without sharing; nothing is copied and both flags stay unchanged.
     */
    public void cancelButtonClicked(View view) {
        finish();
    }
}
