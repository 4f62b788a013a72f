/*
 * Registers app-wide Glide options that keep the disk cache in the app's internal cache directory,
 * capped at 250,000,000 bytes, which is about 238 MiB.
 */
package cards.davno.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideConfiguration extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int diskCacheSizeBytes = 250000000;
        builder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes)
        );
    }
}
