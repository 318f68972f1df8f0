/*
 * Four constants for other code to switch on, with no data or behavior.
 */
package kz.valtavan.aparupassenger.model;

public enum DriverLentaType
{
    CREATE_MINIBUS_ROUTE, FEED_ROUTE_TAXI_ORDERS, REQUEST_MINIBUS,

    DRIVER_ACTIVE_ITEM
}
