/*
 * Collects device details for reporting: a display model name, network state, GPS hardware support
 * and location provider lists. The constructor fills the model, network and GPS values at once,
 * but the provider lists start empty. They fill only through refresh, or through
 * getEnabledProviders for the enabled list. refresh runs every collector, and it gathers providers
 * before building their status lines.
 */
package app.tracking;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatus {
    private final LocationManager locationManager;
    private final ConnectivityManager connectivityManager;
    private final PackageManager packageManager;
    private String deviceModel;
    private String inetStatus;
    private String gpsStatus;
    private List<String> allProviders;
    private List<String> enabledProviders;
    private List<String> providerStatuses;

    public DeviceStatus(LocationManager locationManager, ConnectivityManager connectivityManager, PackageManager packageManager) {
        this.locationManager = locationManager;
        this.connectivityManager = connectivityManager;
        this.packageManager = packageManager;
        this.collectDeviceModel();
        this.collectInetStatus();
        this.collectGpsStatus();
        this.allProviders = new ArrayList<>();
        this.enabledProviders = new ArrayList<>();
        this.providerStatuses = new ArrayList<>();
    }

    private void collectDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the maker is kept as is. Otherwise the maker is
        // prefixed, so maker "Maker" with model "Z5" gives "Maker Z5", while model "Maker Z5"
        // stays unchanged.
        this.deviceModel = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    private void collectEnabledProviders() {
        // The provider list is replaced, not appended to, so getAllProviders returns whatever list
        // the last call to this method stored.
        this.allProviders = this.locationManager.getAllProviders();
        this.enabledProviders.clear();

        for (String provider : this.allProviders) {
            if (this.locationManager.isProviderEnabled(provider)) {
                this.enabledProviders.add(provider);
            }
        }

    }

    private void collectGpsStatus() {
        this.gpsStatus = this.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ? "GPS_SUPPORTED" : "GPS_UNSUPPORTED";
    }

    private void collectInetStatus() {
        // Gives NOT_SUPPORTED with no manager. It gives DISCONNECTED when no network is active or
        // connecting. Otherwise it adds the network type name, as in "CONNECTED_WIFI".
        if (this.connectivityManager == null) {
            this.inetStatus = "NOT_SUPPORTED";
        } else {
            NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
            boolean connectedState = info != null && info.isConnectedOrConnecting();
            String state = connectedState ? "CONNECTED" : "DISCONNECTED";
            this.inetStatus = connectedState ? state + "_" + info.getTypeName() : state;
        }
    }

    private void collectProviderStatuses() {
        this.providerStatuses.clear();

        for (String provider : this.allProviders) {
            // Every provider gets the fixed status text "undefined". This reads allProviders, so
            // the list holds entries only after collectEnabledProviders has run.
            this.providerStatuses.add(provider + ":" + "undefined");
        }

    }

    public List<String> getAllProviders() {
        return this.allProviders;
    }

    public List<String> getEnabledProviders() {
        // The enabled list is queried again from the location manager on every call, and
        // allProviders is updated along the way.
        this.collectEnabledProviders();
        return this.enabledProviders;
    }

    /**
     * One "provider:status" line per provider, as of the last refresh.
     */
    public List<String> getMessages() {
        return this.providerStatuses;
    }

    public void refresh() {
        this.collectDeviceModel();
        this.collectGpsStatus();
        this.collectInetStatus();
        this.collectEnabledProviders();
        this.collectProviderStatuses();
    }

    @Override
    public String toString() {
        return String.format("deviceModel:%s, inetStatus:%s, gpsStatus:%s", this.deviceModel, this.inetStatus, this.gpsStatus);
    }
}
