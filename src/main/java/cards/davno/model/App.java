/*
 * One entry of the otherApps array, filled by Gson from these keys.
 */
package cards.davno.model;

import com.google.gson.annotations.SerializedName;

public class App {
	
	@SerializedName("name") public String name;
	@SerializedName("link") public String link;
	@SerializedName("imgURI") public String imgURI;
	
}
