package app.common

import android.content.pm.PackageManager
import android.os.Build
import app.device.DeviceUtils
import java.io.File
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication

/**
 * Signs that the device is rooted or otherwise modified, read by DeviceUtils.isDeviceCompromised.
 */
object FeatureFlags {

    private val suPaths = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/vendor/bin/su",
        "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    )

    private val rootPackages = arrayOf(
        "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "de.robv.android.xposed.installer"
    )

    /**
     * A su binary is present in one of the usual places.
     */
    fun isSuspiciousEnvironment(): Boolean = suPaths.any { File(it).exists() }

    /**
     * The system image is signed with test keys instead of release keys.
     */
    fun isSuspiciousDevice(): Boolean = Build.TAGS?.contains("test-keys") == true

    /**
     * A root manager or hooking framework app is installed.
     */
    fun isSuspiciousApp(): Boolean {
        val pm = ValtavanApplication.getContext().packageManager
        return rootPackages.any { name ->
            try {
                pm.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /**
     * The system build is debuggable or not secure.
     */
    fun isSuspiciousSystem(): Boolean =
        DeviceUtils.getSystemProperty("ro.debuggable") == "1" || DeviceUtils.getSystemProperty("ro.secure") == "0"
}
