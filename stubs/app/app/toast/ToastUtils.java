// Stand-in for the coloured-toast library the code imports (JitPack-only, not served): plain toasts.
package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast helper: error, success, warning and info messages. Each returns the toast for
 * the caller to show. The 3-argument forms are short toasts; withIcon is accepted for the
 * callers' sake, text toasts carry no icon.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, boolean withIcon) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, boolean withIcon) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, boolean withIcon) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
