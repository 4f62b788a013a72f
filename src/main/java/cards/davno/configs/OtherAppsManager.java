/*
 * Holds one shared list of other apps, parsed by Gson from the "apps_config" preference on the
 * first getInstance call and kept for the life of the process. An empty list means no config was
 * stored.
 */
package cards.davno.configs;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import cards.davno.model.App;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OtherAppsManager {
	
	private static OtherAppsManager mInstance;
	
	private Context context;
	private List<App> apps;
	
	private static final String LOG_TAG = "riLogs_" + OtherAppsManager.class.getSimpleName();

	private OtherAppsManager(Activity activity) {
		// Only the application context is kept, so the cached singleton does not hold on to the
		// activity that created it.
		context = activity.getApplicationContext();
		apps = createAppList(context);
	}
	
	private List<App> createAppList(Context context) {
		List<App> otherApps = new ArrayList<>();
		String otherAppsConfig = PreferenceManager.getDefaultSharedPreferences(context).getString("apps_config", null);
		
		if (otherAppsConfig == null) return otherApps;

		Type type = new TypeToken<ArrayList<App>>(){}.getType();
		otherApps = new GsonBuilder().create().fromJson(otherAppsConfig, type);
		return otherApps;
	}
	
	public List<App> getApps() {
		return apps;
	}

	public static OtherAppsManager getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new OtherAppsManager(activity);
		}
		return mInstance;
	}

}
