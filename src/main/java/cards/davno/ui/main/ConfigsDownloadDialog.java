/*
 * A full-width, title-less dialog that starts a ConfigsDownloader when first resumed, shows a
 * progress bar while it runs and shows a reload button on error. On success it notifies the
 * completion listener and dismisses itself. show and dismiss are overridden to commit with state
 * loss allowed and to track whether the dialog is on screen. The update-cards listener set by the
 * host is handed to each downloader created, while the dialog's own onCardsUpdate does nothing.
 */
package cards.davno.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cards.davno.R;
import cards.davno.configs.ConfigsDownloader;
import cards.davno.ui.VisualAttr;

public class ConfigsDownloadDialog extends DialogFragment implements
        View.OnClickListener,
        ConfigsDownloader.ConfigsDownloadListener,
        ConfigsDownloader.UpdateCardsListener {
    /**
     * True only between show(), or the system's recreation of the dialog, and dismiss(). It lets
     * dismiss() be called repeatedly or before showing without effect.
     */
    private boolean onScreen = false;
    /**
     * Set after the first automatic download so later resumes do not start another; after that,
     * only the reload button retries.
     */
    private boolean firstDownload;
    private LinearLayout layReload;
    private ProgressBar progressBar;
    private OnConfigsDownloadCompleteListener downloadCompleteListener;
    private ConfigsDownloader.UpdateCardsListener updateCardsListener;

    public void setDownloadCompleteListener(OnConfigsDownloadCompleteListener downloadCompleteListener) {
        this.downloadCompleteListener = downloadCompleteListener;
    }

    public void setUpdateCardsListener(ConfigsDownloader.UpdateCardsListener updateCardsListener) {
        this.updateCardsListener = updateCardsListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();

        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Done in onStart, where the dialog's window exists, so the dialog spans the screen
            // width while keeping the height of its content.
            d.getWindow().setLayout(width, height);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which is why this happens here
        // and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A dialog restored from saved state is on screen without show().
        if (savedInstanceState != null) onScreen = true;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_download_configs, null);
        ImageButton ibReload = view.findViewById(R.id.ibReload);
        // Tints the reload icon with the themed action-bar color.
        ibReload.setColorFilter(VisualAttr.getActionBarColor(getContext()));
        ibReload.setOnClickListener(this);
        layReload = view.findViewById(R.id.layReload);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibReload) {
            // Hides the reload row and shows progress before retrying, undoing what
            // onDownloadError set.
            layReload.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            downloadConfigs();
        }
    }

    @Override
    public void dismiss() {
        System.out.println("ProgressFragment::dismiss");
        if (onScreen) {
            // Allowing state loss lets a download that ends while the activity is stopped still
            // close the dialog without an IllegalStateException.
            super.dismissAllowingStateLoss();
        }
        // Cleared in every case, so a second call does nothing.
        onScreen = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        System.out.println("ProgressFragment::show");
        onScreen = true;
        // Committing with state loss allowed means showing after the state is saved does not
        // throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        if (!firstDownload) {
            downloadConfigs();
            firstDownload = true;
        }
        super.onResume();
    }

    private void downloadConfigs() {
        // A new downloader for each attempt; this dialog receives its success and error callbacks.
        ConfigsDownloader configsDownloader = new ConfigsDownloader(getContext(), this);
        configsDownloader.setUpdateCardsListener(updateCardsListener);
        configsDownloader.execute();
    }

    @Override
    public void onDownloadSuccess() {
            // The listener runs before dismiss, while the dialog is still attached.
            if (downloadCompleteListener != null) downloadCompleteListener.onConfigsDownloadComplete();
        dismiss();
    }

    @Override
    public void onCardsUpdate() {
    }

    @Override
    public void onDownloadError() {
        // Swaps the progress bar for the reload row so the user can retry.
        layReload.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public interface OnConfigsDownloadCompleteListener {
        void onConfigsDownloadComplete();
    }

}
