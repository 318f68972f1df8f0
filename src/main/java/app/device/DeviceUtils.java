/*
 * Static queries about the device, the platform and installed apps, used to build diagnostic
 * strings, pick a store link, read settings and detect suspicious environments. Most methods ask a
 * system service or the package manager. They turn failures into a neutral result such as false,
 * -1, an empty string or "0", often after passing the exception to ErrorReporter.
 * detectManufacturer feeds getStoreLink, and getSystemProperty feeds getMiuiVersion and isMiui. No
 * method keeps state between calls.
 */
package app.device;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

import u6.SecurityChecker;
import app.common.ErrorReporter;
import app.common.FeatureFlags;

public class DeviceUtils {
    /**
     * The buckets detectManufacturer can return. NONE covers every device that matches no rule.
     */
    public static enum Manufacturer {
        SAMSUNG, XIAOMI, OPPO, VIVO, HUAWEI, HONOR, NONE
    }

    /**
     * Asks the package manager for activities matching an intent limited to one package name. A
     * non-empty result counts as installed, and any exception is reported and gives false.
     */
    public static boolean isAutoXjsInstalled(Context context) {
        try {
            Intent intent = new Intent();
            intent.setPackage("org.autojs.autoxjs.v6");
            return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return false;
        }
    }

    /**
     * Same check as the method above, for a different package name.
     */
    public static boolean isAutoJsProInstalled(Context context) {
        try {
            Intent intent = new Intent();
            intent.setPackage("org.autojs.autojspro");
            return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return false;
        }
    }

    /**
     * Changes only the first character, and only when it is not already upper case: "abc x"
     * becomes "Abc x". Null or empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Gives "" when the package is not installed; otherwise returns the package manager's label
     * cast to String.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return "";
        }
        return (String) pm.getApplicationLabel(ai);
    }


    /**
     * Picks a store deep-link prefix from the detected manufacturer. Manufacturers without a case,
     * including NONE, get "".
     */
    public static String getStoreLink() {
        Manufacturer manufacturer = detectManufacturer();

        switch (manufacturer) {
            case SAMSUNG:
                return "samsungapps://ProductDetail/";
            case XIAOMI:
                return "mimarket://details?id=";
            case HUAWEI:
                return "appmarket://details?id=";
            default:
                return "";
        }
    }

    /**
     * Build.MANUFACTURER is matched case-sensitively and the first matching rule wins. The first
     * four rules look for a substring; the last two need an exact match. Any exception during
     * matching is swallowed and NONE is returned.
     */
    public static Manufacturer detectManufacturer() {
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer.contains("Samsung")) {
                return Manufacturer.SAMSUNG;
            }
            if (manufacturer.contains("Xiaomi")) {
                return Manufacturer.XIAOMI;
            }
            if (manufacturer.contains("Oppo")) {
                return Manufacturer.OPPO;
            }
            if (manufacturer.contains("Vivo")) {
                return Manufacturer.VIVO;
            }
            if (manufacturer.equals("Huawei")) {
                return Manufacturer.HUAWEI;
            }
            if (manufacturer.equals("Honor")) {
                return Manufacturer.HONOR;
            }
        } catch (Exception e1) {
            // unknown manufacturer is reported as NONE
        }
        return Manufacturer.NONE;
    }


    /**
     * Avoids repeating the maker when the model already starts with it. With maker "abc", model
     * "abc-10" gives "Abc-10", while model "Z5" gives "Abc Z5".
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Drops the first character of the property and parses the rest, so a value like "V12" gives
     * 12. A missing property or a non-numeric remainder throws, is reported and gives -1.
     */
    public static int getMiuiVersion() {
        try {
            return Integer.parseInt(getSystemProperty("ro.miui.ui.version.name").substring(1));
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return -1;
        }
    }

    /**
     * Runs the getprop command in a child process and returns only the first line of its output,
     * or null if starting or reading fails. The finally block closes the reader and destroys the
     * process on every path, so no child process outlives the call.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }


    /**
     * Builds one line from the platform release, the device name, an app tag and the app's version
     * name. When package info cannot be read, the version part is "ERR".
     */
    public static String getDeviceInfo() {
        Context context = ValtavanApplication.getContext();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            ErrorReporter.reportError(e, context.getPackageName());
        }

        String version = "ERR";


        if (pInfo != null) {
            version = pInfo.versionName;
        }

        return "Android " + android.os.Build.VERSION.RELEASE + " "
                + getDeviceName() + " " + "ValtavanApp" + " " + version;
    }

    /**
     * Any location mode other than off counts as enabled. If the setting cannot be found, the
     * error is reported and the result is false.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            ErrorReporter.reportError(e);
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }


    /**
     * True only when that store package is installed and its application is enabled. A missing
     * package is reported and gives false.
     */
    public static boolean isHuaweiAppMarketEnabled() {
        PackageManager pm = ValtavanApplication.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.huawei.appmarket", 0);
            return info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.reportError(e);
        }
        return false;
    }


    /**
     * The power manager query exists from API 23, so on older versions the result is always false.
     */
    public static boolean isIgnoringBatteryOptimizations2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        }

        return false;
    }

    /**
     * False when there is no active network; otherwise true while that network is connected or
     * still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isPowerSaveMode2(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isPowerSaveMode();
    }

    /**
     * True when the security checker or any of the four feature-flag checks reports a problem. An
     * exception from any check is reported and makes the result false.
     */
    public static boolean isDeviceCompromised(Context context) {
        try {
            // every check runs, even when an earlier one already matched
            boolean threatDetected = SecurityChecker.isThreatDetected(context);
            FeatureFlags flags = FeatureFlags.INSTANCE;
            boolean suspiciousEnvironment = flags.isSuspiciousEnvironment();
            boolean suspiciousDevice = flags.isSuspiciousDevice();
            boolean suspiciousApp = flags.isSuspiciousApp();
            boolean suspiciousSystem = flags.isSuspiciousSystem();
            boolean result = threatDetected
                    || suspiciousEnvironment
                    || suspiciousDevice
                    || suspiciousApp
                    || suspiciousSystem;
            return result;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        return false;
    }

    /**
     * A missing setting reads as 0, so it counts as disabled.
     */
    public static boolean isAutoTimeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a failed read and an empty property both give
     * false.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Collects the package name of every enabled accessibility service. On failure, the exception
     * message is appended after any names already collected, so the list can mix package names
     * with error text.
     */
    public static List<String> getEnabledAccessibilityServices(Context context) {
        List<String> offenderApps = new ArrayList<>();
        try {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> list = manager
                    .getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
            if (list != null && list.size() > 0) {
                for (AccessibilityServiceInfo service : list) {
                    offenderApps.add(service.getResolveInfo().serviceInfo.packageName);
                }
            }
        } catch (Exception e) {
            offenderApps.add(e.getMessage());
            ErrorReporter.reportError(e);
        }
        return offenderApps;
    }

    /**
     * Like the method above, but each entry is the full toString of the service info instead of
     * its package name.
     */
    public static List<String> getEnabledAccessibilityServiceInfos(Context context) {
        List<String> offenderApps = new ArrayList<>();
        try {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> list = manager
                    .getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);

            if (list != null && list.size() > 0) {
                for (AccessibilityServiceInfo service : list) {
                    offenderApps.add(service.toString());
                }
            }
        } catch (Exception e) {
            offenderApps.add(e.getMessage());
            ErrorReporter.reportError(e);
        }
        return offenderApps;
    }


    /**
     * Lists every installed accessibility service, enabled or not, as toString text. A failure
     * appends the exception message the same way.
     */
    public static List<String> getInstalledAccessibilityServices(Context context) {
        List<String> offenderApps = new ArrayList<>();
        try {
            AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> list = manager
                    .getInstalledAccessibilityServiceList();

            if (list != null && list.size() > 0) {
                for (AccessibilityServiceInfo service : list) {
                    offenderApps.add(service.toString());
                }
            }
        } catch (Exception e) {
            offenderApps.add(e.getMessage());
            ErrorReporter.reportError(e);
        }
        return offenderApps;
    }

    /**
     * Returns the platform value as read, or "0" if reading throws.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall back to a fixed id
        }
        return "0";
    }


}
