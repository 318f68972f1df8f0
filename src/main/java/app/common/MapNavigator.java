/*
 * Launches external navigation to a destination coordinate, or opens the in-app route screen. Each
 * external launcher first checks whether its target map app can handle the request. When it
 * cannot, it sends the user to an app-store page, falling back to a web page if no store app
 * handles that. The boolean results report whether the map app itself was started. A false return
 * means either a store page was opened or, for openDgisRoute, nothing was launched at all.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import kz.valtavan.aparupassenger.map.MapRouteToClientActivity;
import app.device.DeviceUtils;

public class MapNavigator {


    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that is
     * turned into false.
     */
    private static boolean isMapsWithMeInstalled(Context context) {

        PackageManager pm;
        pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.mapswithme.maps.pro", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    private static void openTwoGisOrStore(Context context) {
        try {
            // An empty store link from DeviceUtils skips the store and opens the web download page
            // directly. Otherwise the package id is appended to the link.
            if (!DeviceUtils.getStoreLink().equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DeviceUtils.getStoreLink() + "ru.dublgis.dgismobile"));
                // The new-task flag lets this start from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apk.2gis.ru/"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apk.2gis.ru/"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void openMapsWithMeStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mapswithme.maps.pro"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mapswithme.maps.pro"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public static boolean openDgisRoute(double lat, double lon, Context context, PreferenceStore preferenceStore) {
        // The stored latitude and longitude only gate the call. If either is null, nothing is
        // launched and false is returned, and neither value is used in the route URI.
        if (preferenceStore.getLongitude() != null && preferenceStore.getLatitude() != null) {

            // The route URI puts longitude before latitude: lat 43.2 and lon 76.9 give a
            // destination segment of 76.9,43.2.
            Intent dgisPreviewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + lon + "," + lat));
            dgisPreviewIntent.setPackage("ru.dublgis.dgismobile4preview");
            List<ResolveInfo> previewApps = context.getPackageManager().queryIntentActivities(dgisPreviewIntent, 0);

            Intent dgisIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/" + lon + "," + lat));
            dgisIntent.setPackage("ru.dublgis.dgismobile");
            List<ResolveInfo> dgisApps = context.getPackageManager().queryIntentActivities(dgisIntent, 0);

            // The preview package is tried before the regular one. Each intent is pinned to its
            // own package, so only that app can receive it.
            if (previewApps.size() > 0) {
                context.startActivity(dgisPreviewIntent);
                return true;
            } else if (dgisApps.size() > 0) {
                context.startActivity(dgisIntent);
                return true;
            } else {
                openTwoGisOrStore(context);
                return false;
            }
        } else return false;
    }

    public static boolean openMapsWithMeRoute(double lat, double lon, Context context) {
        if (isMapsWithMeInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The geo URI puts latitude first and uses a fixed zoom of 12.
            intent.setData(Uri.parse("geo:" + lat + "," + lon + "?z=" + 12));
            intent.setPackage("com.mapswithme.maps.pro");
            // Even when the package is installed, the store is opened if none of its activities
            // accepts the geo intent.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                openMapsWithMeStore(context);
                return false;
            }
        } else {
            openMapsWithMeStore(context);
            return false;
        }
    }

    public static void openRouteScreen(double lat, double lon, Context context, int id) {
        // Passes the destination and id to MapRouteToClientActivity under the keys "lat", "lon"
        // and "id", which that screen must read with the same names. Unlike the other launchers,
        // no new-task flag is set here, so the context is expected to be an Activity.
        Intent intent = new Intent(context, MapRouteToClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lon);
        bundle.putInt("id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
