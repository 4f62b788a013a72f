/*
 * Fetches the app configuration from a server in the background and stores its parts in default
 * shared preferences, where AppodealManager, ImageManager and OtherAppsManager read them.
 * doInBackground posts form fields and joins the reply, and parseJson validates and saves it.
 * onPostExecute then reports the outcome on the main thread to the two optional listeners. A
 * network failure, an empty reply or a JSON failure each end as a false result.
 */
package cards.davno.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import cards.davno.Config;
import cards.davno.util.MultipartUtility;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ConfigsDownloader extends AsyncTask<Void, Void, Boolean> {
	
	public interface ConfigsDownloadListener {
		void onDownloadError();
		void onDownloadSuccess();
	}
	
	public interface UpdateCardsListener {
		void onCardsUpdate();
	}
	
	private Context context;
	private ConfigsDownloadListener downloadListener;
	private UpdateCardsListener updateCardsListener;
	
	private String[] ruSupportsCountries = new String[] {"ru", "uk", "be", "kk"};

	public ConfigsDownloader(Context context, ConfigsDownloadListener downloadListener) {
		this.context = context;
		this.downloadListener = downloadListener;
	}

	public void setUpdateCardsListener(UpdateCardsListener updateCardsListener) {
		this.updateCardsListener = updateCardsListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		String resp = null;

		MultipartUtility m ;
		try {
			// The cards.config.url system property overrides the endpoint; without it the built-in
			// URL is used.
			m = new MultipartUtility(System.getProperty("cards.config.url", "https://appconfig.example/cards/Update"), "UTF-8");

			Timber.tag("ConfTag").d("app = "+context.getPackageName());
			m.addFormField("app", context.getPackageName());
			m.addFormField("lang", Config.get().getLanguage());
			m.addFormField("p", "YOUR_API_PASSWORD");
			m.addFormField("api", "2");
			List<String> response = m.finish();
			StringBuilder str = new StringBuilder();
			// Each line gets a newline appended. An empty reply leaves resp null, which is then
			// reported as a failure.
			for(String s: response) { str.append(s + "\n"); }
			if(str.length() > 0) {
				resp = str.toString();
			}
			Timber.tag("ConfTag").d("config resp = "+resp);
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		if(resp == null) {
			return false;
		}
		
		try {
			return parseJson(new JSONObject(resp));
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The cards listener is called first, whatever the result, and then exactly one of the
		// download callbacks runs.
		if(updateCardsListener != null) updateCardsListener.onCardsUpdate();
		if(result) {
			onDownloadSuccess();
		} else {
			onDownloadError();
		}
		
	}
	
	private boolean parseJson(JSONObject json) throws JSONException {

		// A reply whose status is "Error" counts as a failure and writes nothing.
		if(hasError(json)) return false;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		// Each getX below throws JSONException if its key is missing. Because apply runs only at
		// the end, such a failure leaves the stored preferences unchanged.
		JSONObject appinfo = json.getJSONObject("appInfo");
		editor.putLong("config_updated", appinfo.getLong("updated"));
		editor.putString("celebration_name", appinfo.getString("celebrationName"));
        editor.putString("message_postfix", appinfo.getString("AppSignature"));

		String appodealId = json.getString("appodealId");
		editor.putString("appodeal_id", appodealId);

		JSONObject admobConfig = json.getJSONObject("admobConfig");
		editor.putString("admob_config", admobConfig.toString());

		String googleAnalyticsId = json.getString("analyticsId");
		editor.putString("ga_id", googleAnalyticsId);

		JSONObject reminderConfig = json.getJSONObject("reminderConfig");
		editor.putString("reminder_config", reminderConfig.toString());

		JSONObject visualAttributes = json.getJSONObject("visualAttributes");
		editor.putString("visual_attributes", visualAttributes.toString());

		JSONArray imagesConfig = json.getJSONArray("greetingCards");
		editor.putString("images_config", imagesConfig.toString());

		JSONArray otherApps = json.getJSONArray("otherApps");
		editor.putString("apps_config", otherApps.toString());

		JSONObject stickersJson = json.getJSONObject("stickers");
		editor.putString("stickers", stickersJson.toString());

		// This flag is reached only when every required section above was present.
		editor.putBoolean("gdpr_configs_ready", true);

		// check covered
		try {
			// is_covered_gdpr is optional. When it is absent or not a boolean, the stored value is
			// false.
			boolean isCovered = json.getBoolean("is_covered_gdpr");
			editor.putBoolean("is_\u0441overed_gdpr", isCovered);
		} catch (JSONException e) {
			editor.putBoolean("is_\u0441overed_gdpr", false);
		}

		editor.apply();

		return true;
	}

	private boolean hasError(JSONObject json) throws JSONException {
		// Only an exact, case-sensitive "Error" counts. A missing status is treated as success.
		return json.has("status") && json.getString("status").equals("Error");
	}
	
	private void onDownloadError() {
		if(downloadListener != null) {
			downloadListener.onDownloadError();
		}
	}

    private void onDownloadSuccess() {
    	if(downloadListener != null) {
    		downloadListener.onDownloadSuccess();
    	}
    }

	private String fetchLang() {
		return "en";
	}

}
