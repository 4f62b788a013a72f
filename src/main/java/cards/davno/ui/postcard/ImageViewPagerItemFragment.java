/*
 * Shows one full-size image inside the postcard pager and keeps a local file copy of it. The image
 * arrives as a Parcelable argument from newInstance, and onCreateView picks GIF or bitmap loading.
 * Each loader uses the cached file when getCacheFullCardPath returns one; otherwise it downloads
 * fullURI through a SimpleTarget that saves the result before showing it. context is taken in
 * onCreateView and must be set before either loader runs.
 */
package cards.davno.ui.postcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cards.davno.R;
import cards.davno.model.Image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import timber.log.Timber;

public class ImageViewPagerItemFragment extends Fragment {

    private Context context;
    private Image image;

    public static ImageViewPagerItemFragment newInstance(Image image) {
        ImageViewPagerItemFragment imageViewPagerItemFragment = new ImageViewPagerItemFragment();

        Bundle args = new Bundle();
        args.putParcelable("image", image);
        imageViewPagerItemFragment.setArguments(args);

        return imageViewPagerItemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments survive recreation, so the image is restored from them each time
        // rather than kept only in a field.
        image = getArguments().getParcelable("image");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adapter_swipe_image, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView premiumIcon = view.findViewById(R.id.ivPremiumIcon);

        // Only premium images change the icon's visibility; others keep whatever visibility the
        // layout sets.
        if (image.isPremium) {
            premiumIcon.setVisibility(View.VISIBLE);
        }

        context = getContext();

        if (image.isGif()) {
            loadGif(imageView);
        } else {
            loadBitmap(imageView);
        }

        return view;
    }

    private void loadGif(ImageView imageView) {
        String cacheFullCardPath = image.getCacheFullCardPath(context);
        Timber.d("image.cacheImagePath = " + cacheFullCardPath);
        // A non-null path means a cached copy exists, and it is loaded straight from disk as an
        // animated GIF.
        if (cacheFullCardPath != null) {
            Glide.with(context).asGif().load(cacheFullCardPath).into(imageView);
        } else {
            GifTarget target = new GifTarget(context, image, imageView);
            // The view holds the target as its tag until the download finishes; GifTarget clears
            // the tag at that point.
            imageView.setTag(target);

            // Fetched as raw bytes so the saved file holds the downloaded GIF data unchanged; the
            // target then reloads it from that file as a GIF.
            Glide.with(context).as(byte[].class).load(image.fullURI).into(target);
        }
    }

    private void loadBitmap(ImageView imageView) {
        String cacheFullCardPath = image.getCacheFullCardPath(context);
        if (cacheFullCardPath != null) {
            Glide.with(context).asBitmap().load(cacheFullCardPath).into(imageView);
        } else {
            BitmapTarget target = new BitmapTarget(context, image, imageView);
            imageView.setTag(target);

            Glide.with(context).asBitmap().load(image.fullURI).into(target);
        }
    }

    private class GifTarget extends SimpleTarget<byte[]> {
        private final Context context;
        private final Image image;
        private final ImageView imageView;

        GifTarget(Context context, Image image, ImageView imageView) {
            this.context = context;
            this.image = image;
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
            image.saveCacheFullCard(context, resource);
            imageView.setTag(null);
            // Displays from the file just written rather than from the bytes in memory.
            Glide.with(context).asGif().load(image.getCacheFullCardPath(context)).into(imageView);
        }
    }

    private class BitmapTarget extends SimpleTarget<Bitmap> {
        private final Context context;
        private final Image image;
        private final ImageView imageView;

        BitmapTarget(Context context, Image image, ImageView imageView) {
            this.context = context;
            this.image = image;
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The decoded bitmap is both cached and shown directly, so no reload from disk is
            // needed; unlike GifTarget, this leaves the view's tag set.
            image.saveCacheFullCard(context, resource);
            imageView.setImageBitmap(resource);
        }
    }
}
