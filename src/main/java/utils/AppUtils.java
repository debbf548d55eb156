package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens the store page of the package, or the web store page when no store app handles it.
     */
    public static void openMarket(Context context, String packageName) {
        try {
            // The market scheme needs a store app; without one, startActivity throws
            // ActivityNotFoundException.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This fallback is not caught, so with no app for the web link the exception reaches
            // the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * @return true when the permission is held; else asks for it and returns false
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer comes later, to the activity's onRequestPermissionsResult, with request code
        // 0.
        activity.requestPermissions(new String[]{permission}, 0);
        return false;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
