package kz.valtavan.aparupassenger.utils

import android.content.Intent

/**
 * Intents for sharing through the system share sheet.
 */
class ShareIntents {

    companion object {
        /**
         * A chooser over a plain-text ACTION_SEND whose text is the message followed by the url.
         */
        fun createShareIntent(url: String, message: String?): Intent {
            val text = if (message.isNullOrBlank()) url else "$message\n$url"
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            if (!message.isNullOrBlank()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, message)
            }
            val chooser = Intent.createChooser(sendIntent, message)
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return chooser
        }
    }
}
