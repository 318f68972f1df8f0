/*
 * Shows a long toast with the app theme from anywhere, using the application context; any
 * exception is reported rather than thrown.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class ToastUtils {

    /**
     * Holds the toast created most recently, and each call replaces it.
     */
    static  Toast toast;

    public static void showToast(String message) {
        try {
            // Wrapping the application context in AppTheme makes the toast use the app's styling.
            Context context = new ContextThemeWrapper(ValtavanApplication.getContext(), R.style.AppTheme);
            toast =  Toast.makeText(context, message, Toast.LENGTH_LONG);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (toast!=null && toast.getView()!=null && toast.getView().isShown())
                    toast.cancel();
            }
            toast.show();
        }
        catch (Exception ex) {
            ErrorReporter.reportError(ex);
        }
    }
}
