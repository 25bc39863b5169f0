/*
 * Static helpers around the device: network state, a lasting device id, and showing and hiding the
 * soft keyboard. getDeviceID falls back on DataAgent, so a generated id lasts as long as the app's
 * preferences.
 */
package meldatia.phone;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.UUID;

import meldatia.data.DataAgent;

public class PhoneUtil {

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no default network, and then the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept in the
     * app's preferences ("DEVICE_ID").
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the stored id.
        if (TextUtils.isEmpty(id)) {
            DataAgent data = new DataAgent(context);
            id = data.getPreference("DEVICE_ID");
            if (TextUtils.isEmpty(id)) {
                // Made only when nothing is stored yet. The commit in putPreference means later
                // calls, even after a restart, return this same value until the app's data is
                // cleared.
                id = UUID.randomUUID().toString();
                data.putPreference("DEVICE_ID", id);
            }
        }
        return id;
    }

    /**
     * Any view in the window will do, since the window token is what picks the window; a view that
     * is not yet attached has no token.
     */
    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Focuses the field and shows the keyboard, also when the screen is still being built. */
    public static void showKeyboard(Activity activity, EditText et) {
        et.requestFocus();
        // Asking the window itself to show the keyboard covers the case where the showSoftInput
        // call below is ignored because the window is not focused yet.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
