/*
 * Top of the OSRM answer tree: each Routes holds Legs, which hold Steps, and waypoints holds the
 * snapped Waypoints.
 */
package kz.valtavan.aparupassenger.map.osrm_models;

import java.util.List;

/**
 * The OSRM route service answer: a status code and the routes found.
 */
public class OsrmMainModel {
    /**
     * OSRM sends "Ok" on success. Check it before reading routes, which stay null when the answer
     * has none.
     */
    private String code;

    private List<Routes> routes;

    private List<Waypoints> waypoints;

    public String getCode() {
        return code;
    }

    public List<Routes> getRoutes() {
        return routes;
    }

    public List<Waypoints> getWaypoints() {
        return waypoints;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRoutes(List<Routes> routes) {
        this.routes = routes;
    }

    public void setWaypoints(List<Waypoints> waypoints) {
        this.waypoints = waypoints;
    }

    @Override
    public String toString() {
        // Each list prints through its elements' own toString.
        return "ClassPojo [code = " + code + ", routes = " + routes + ", waypoints = " + waypoints + "]";
    }
}
