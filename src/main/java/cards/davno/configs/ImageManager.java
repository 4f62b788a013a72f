/*
 * Keeps one process-wide list of cards, parsed once by Gson from the "images_config" preference
 * that ConfigsDownloader writes. The list is built on the first getInstance call and never rebuilt
 * here, so a later download does not change it. With no stored config, the list is empty.
 */
package cards.davno.configs;

import android.content.Context;
import android.preference.PreferenceManager;

import cards.davno.model.Image;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImageManager {
	
	private static ImageManager instance;
	
	private List<Image> images;

	private ImageManager(Context context) {

		images = createImageList(context);
	}

	public List<Image> getImages() {
		return images;
	}

	public static ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	private static List<Image> createImageList(Context context) {
		List<Image> img = new ArrayList<>();
		String imagesConfig = PreferenceManager.getDefaultSharedPreferences(context).getString("images_config", null);
		if (imagesConfig == null) return img;

		Type type = new TypeToken<ArrayList<Image>>(){}.getType();
		img = new GsonBuilder().create().fromJson(imagesConfig, type);
		return img;
	}
}
