/*
 * Describes one greeting card from the greetingCards config and caches its full image on disk.
 * Cache files live in cards_cache under the app's files directory and are named after the last
 * path segment of fullURI, so the get and save methods for one card share one file. Any cache hit
 * or successful save sets cached. Equality and hashing use id alone.
 */
package cards.davno.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Image implements Parcelable {
	
	@SerializedName("id") public String id;
	@SerializedName("name") public String name;
	@SerializedName("prevURI") public String prevURI;
	@SerializedName("imgURI") public String fullURI;
	// если здесь не 0, то значит это анимированная открытка
	@SerializedName("IsAnimated") public String animated;

	// стикер открытки (пустой, если его нет)
	@SerializedName("Sticker") public String sticker;

	@SerializedName("IsPremium") public boolean isPremium;

	private int preview;
	private int fullImage;

	public boolean cached;

	public Image() {}

	/**
	 * Reads fields in the same order writeToParcel writes them, so the two must change together.
	 * Fields not written there, such as animated, sticker and isPremium, come back null or false.
	 */
	protected Image(Parcel in) {
		preview = in.readInt();
		fullImage = in.readInt();
		id = in.readString();
		name = in.readString();
		prevURI = in.readString();
		fullURI = in.readString();
		cached = in.readInt() == 1;
	}

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        Image image = (Image) o;

        return id.equals(image.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(preview);
        dest.writeInt(fullImage);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(prevURI);
        dest.writeString(fullURI);
        dest.writeInt(cached ? 1 : 0);
    }

    private static File getCardsCacheDir (Context context){
		File dir = new File(context.getFilesDir(), "cards_cache");
		if(!dir.exists())
			dir.mkdirs();

		return dir;
	}

	public Bitmap getCacheFullCard (Context context){
		String imageName = fullURI.substring(fullURI.lastIndexOf("/"));
		File dir = getCardsCacheDir(context);
		File file = new File(dir, imageName);
		if(file.exists()){
			cached = true;
			return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		else return null;
	}

	public String getCacheFullCardPath(Context context) {
		String imageName = fullURI.substring(fullURI.lastIndexOf("/"));
		File dir = getCardsCacheDir(context);
		File file = new File(dir, imageName);
		if(file.exists()){
			cached = true;
			return file.getAbsolutePath();
		}
		else return null;
	}

	public void saveCacheFullCard (Context context, Bitmap image){
		String imageName = fullURI.substring(fullURI.lastIndexOf("/"));
		File dir = getCardsCacheDir(context);
		File file = new File(dir, imageName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bitmap is always re-encoded as JPEG at quality 100, whatever extension the file
			// name carries.
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			cached = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The raw bytes are written unchanged, which keeps formats such as GIF that the Bitmap
	 * overload would re-encode.
	 */
	public void saveCacheFullCard (Context context, byte[] image){
		String imageName = fullURI.substring(fullURI.lastIndexOf("/"));
		File dir = getCardsCacheDir(context);
		File file = new File(dir, imageName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			BufferedOutputStream bos = new BufferedOutputStream(out);
			bos.write(image);
			bos.flush();
			out.close();
			cached = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCached(){
		return cached;
	}

	public String getImageExtension (){
		int len = fullURI.lastIndexOf(".")+1; // +1 для удаления точки
		return fullURI.substring(len);
	}

	public boolean isGif(){
		return getImageExtension().equalsIgnoreCase("gif");
	}

	public boolean isAnimated(){
		// A null value also means not animated.
		return animated != null && !animated.equals("0");
	}

	public String getSticker(){
		// Turns an empty sticker into null, so callers need to test only for null.
		return sticker != null && !sticker.isEmpty() ? sticker : null;
	}
}
