/*
 * Starts SignageActivity from any thread by posting to the UI thread, as a new task that clears
 * any existing one, passing checkUsb as the "checkUsb" extra.
 */
package io.alvarix.signage.usb.utils;

import android.content.Context;
import android.content.Intent;

import io.alvarix.signage.usb.ui.activity.SignageActivity;

public class IntentUtils {

    public static void launchSignageActivity(Context context, boolean checkUsb) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent home = new Intent(context, SignageActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.putExtra("checkUsb", checkUsb);
                context.startActivity(home);
            }
        });
    }

}
