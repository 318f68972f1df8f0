/*
 * Top-level Gson wrapper whose single "create_route_info" key holds the CreateRouteInfo; the
 * getter returns null when that key is absent.
 */
package kz.valtavan.aparupassenger.model.interCityWvModel;

import com.google.gson.annotations.SerializedName;

public class InterCityRouteInfoModel {
    @SerializedName("create_route_info")
    private CreateRouteInfo createRouteInfo;


    public CreateRouteInfo getCreateRouteInfo() {
        return createRouteInfo;
    }
}
