package cards.davno.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: which are not granted yet, the request, and the check of its result.
 */
public class PermissionsUtils {

    public interface CheckRequestListener {
        void permissionsGranted();
        void permissionsNotGranted(List<String> permissionsNotGranted);
    }

    public static List<String> checkPermissions(Activity activity, String... permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }

    public static void checkRequest(String[] permissions, int[] grantResults, CheckRequestListener listener) {
        List<String> notGranted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        if (permissions.length > 0 && notGranted.isEmpty()) {
            listener.permissionsGranted();
        } else {
            listener.permissionsNotGranted(notGranted);
        }
    }
}
