package kz.valtavan.aparupassenger.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.ErrorReporter;

/**
 * Receives the SMS Retriever broadcast and passes the confirmation code found in the message to
 * the listener held by {@link #registry}. The registry registers this receiver on the listener's
 * context while a code is awaited.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The first group of 4 to 6 digits that is not part of a longer number.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    public static final Registry registry = new Registry();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object status = extras.get(SmsRetriever.EXTRA_STATUS);
        if (!(status instanceof Status) || ((Status) status).getStatusCode() != CommonStatusCodes.SUCCESS) {
            // A TIMEOUT after five minutes without a matching SMS, or an error: nothing to read.
            return;
        }
        String code = parseCode(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        if (code != null) {
            registry.dispatch(code);
        }
    }

    /**
     * The confirmation code in the SMS text, leading zeros kept, or null when it holds none.
     */
    public static String parseCode(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = CODE_PATTERN.matcher(message);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(1);
    }

    public interface OnSmsListener {
        void onCodeReceived(String code);
    }

    /**
     * Holds the one listener waiting for a code and the receiver registered for it.
     */
    public static final class Registry {

        private OnSmsListener listener;
        private Context context;
        private SmsBroadcastReceiver receiver;

        private Registry() {
        }

        /**
         * Makes listener the one that gets the next code. When the listener is a Context (the
         * activity), the receiver is registered on it until unregister().
         */
        public synchronized void register(OnSmsListener listener) {
            unregister();
            this.listener = listener;
            if (listener instanceof Context) {
                Context ctx = (Context) listener;
                SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();
                IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ctx.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
                    } else {
                        ctx.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
                    }
                    this.context = ctx;
                    this.receiver = smsReceiver;
                } catch (RuntimeException e) {
                    ErrorReporter.reportError(e);
                }
            }
        }

        public synchronized void unregister() {
            if (context != null && receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    // Not registered any more.
                }
            }
            context = null;
            receiver = null;
            listener = null;
        }

        synchronized void dispatch(String code) {
            if (listener != null) {
                listener.onCodeReceived(code);
            }
        }
    }
}
