/*
 * Launches BlockAppAlertActivity with a text extra and returns the string it sends back. An empty
 * or null text gets an empty string at once, and the activity is not started.
 */
package app.common;

import android.content.Context;
import android.content.Intent;

import kz.valtavan.aparupassenger.utils.BlockAppAlertActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.activity.result.contract.ActivityResultContract;

public final class BlockAppAlertContract extends ActivityResultContract<String, String> {
    @Override
    public Intent createIntent(Context context, String input) {
        Intrinsics.checkNotNullParameter(context,"context");
        // The input string travels to the activity under the "text" extra key.
        Intent intent = (new Intent(context, BlockAppAlertActivity.class)).putExtra("text", input);
        Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, BlockApp\u2026 .putExtra(\"text\", input)");
        return intent;
    }

    @Override
    public ActivityResultContract.SynchronousResult<String> getSynchronousResult(Context context, String input) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean isEmpty = input == null || input.length() == 0;
        if (isEmpty) {
            return new ActivityResultContract.SynchronousResult<>("");
        }

        // Returning null tells the launcher to start the activity and deliver its answer through
        // parseResult.
        return null;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code, or no returned intent, yields null; otherwise
        // the result is the "my_result_key" extra, which may itself be absent.
        return resultCode == -1 && intent != null ? intent.getStringExtra("my_result_key") : null;
    }
}
