package app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives a screen's base context the language the user chose (or the system one), so that every
 * string the screen loads comes in that language. Called from attachBaseContext. The
 * application's resources take the language too, for the texts built from the application context.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        String language = new PreferenceStore(context).getLanguageOrDefault();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Resources application = context.getApplicationContext().getResources();
        application.updateConfiguration(configuration, application.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static Context wrapWithNewLng(Context context) {
        return wrap(context);
    }

    public static Context wrapContext(Context context) {
        return wrap(context);
    }
}
