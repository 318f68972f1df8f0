@file:JvmName("DeviceFunctions")

package app.device

import android.content.Context

/**
 * Kotlin entry points for the static helpers of BitmapUtils and FeedHelper.
 */
fun String?.parseIntOrNull(): Int? = BitmapUtils.parseIntOrNull(this)

fun requestLocationPermission(context: Context?) = FeedHelper.requestLocationPermission(context)

fun requestLocationSettings(context: Context?) = FeedHelper.requestLocationSettings(context)

fun showInternetWindow(context: Context?) = FeedHelper.showInternetWindow(context)
