package kz.valtavan.aparupassenger.utils

/**
 * App-wide fixed settings, obtained through getInstance(): the request codes of the home-screen
 * widget's pending intents (distinct, so one does not replace the other).
 */
class AppSettings private constructor() {

    val widgetActivityRequestCode: Int = 7301

    val widgetUpdateRequestCode: Int = 7302

    companion object {
        private var instance: AppSettings? = null

        @Synchronized
        fun getInstance(): AppSettings {
            if (instance == null) {
                instance = AppSettings()
            }
            return instance!!
        }
    }
}
