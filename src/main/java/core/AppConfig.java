package core;

/**
 * Settings of the companion screens now shown. isCarMode picks the intercity (car, autotypeid 1)
 * or the cargo (truck, autotypeid 3) orders; config.AppConfig sets it when the section opens.
 */
public final class AppConfig {
    public static boolean isCarMode = true;

    private AppConfig() {
    }
}
