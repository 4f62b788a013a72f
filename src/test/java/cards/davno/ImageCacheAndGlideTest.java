/*
 * Tests the on-disk card cache of Image and checks that Glide's setup applies the app's disk cache
 * size. The first test saves bytes for a GIF image and expects them under files/cards_cache, named
 * after the last path segment of fullURI with its case kept. The second test reaches through
 * Glide's private fields by reflection, using the field helper.
 */
package cards.davno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cards.davno.model.Image;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card cache rule the card and share jobs rest on, and Glide running GlideConfiguration. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheAndGlideTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheFileIsNamedAfterTheUriAndKeepsGifBytes() throws Exception {
        Image image = new Image();
        image.fullURI = "http://127.0.0.1/img/a/Party.GIF";
        assertTrue(image.isGif());
        // Nothing has been saved yet, so no cached path exists and the result is null.
        assertNull(image.getCacheFullCardPath(context));
        // Starts with the GIF89a signature, though the test only checks that the bytes come back
        // unchanged.
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0};
        image.saveCacheFullCard(context, gif);
        File file = new File(context.getFilesDir(), "cards_cache/Party.GIF");
        assertEquals(file.getAbsolutePath(), image.getCacheFullCardPath(context));
        assertTrue(image.isCached());
        assertArrayEquals(gif, Files.readAllBytes(file.toPath()));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up the superclasses because getDeclaredField sees only the fields a class declares
        // itself; it throws NoSuchFieldException once Object has been passed with no match.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void glidesGeneratedModuleAppliesTheConfiguredDiskCache() throws ReflectiveOperationException {
        // Follows engine, then diskCacheProvider, then factory, all private Glide names. If Glide
        // renames any of them, this fails with NoSuchFieldException rather than on the size.
        Object diskCacheProvider = field(field(Glide.get(context), "engine"), "diskCacheProvider");
        Object factory = field(diskCacheProvider, "factory");
        assertEquals(250000000L, ((Number) field(factory, "diskCacheSize")).longValue());
        // Drops the Glide singleton that Glide.get built, so the next test starts with a fresh
        // one.
        Glide.tearDown();
    }
}
