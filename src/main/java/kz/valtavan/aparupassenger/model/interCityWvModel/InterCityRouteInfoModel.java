package kz.valtavan.aparupassenger.model.interCityWvModel;

import x7.c_2;

/**
 * Wrapper for one CreateRouteInfo. The getter returns null if the field was never set.
 */
public class InterCityRouteInfoModel {
    @c_2("create_route_info")
    private CreateRouteInfo createRouteInfo;


    public CreateRouteInfo getCreateRouteInfo() {
        return createRouteInfo;
    }
}
