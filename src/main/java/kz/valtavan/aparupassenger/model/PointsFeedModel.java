package kz.valtavan.aparupassenger.model;

/**
 * One point of an order's route in the passenger feed: the address text and its coordinates.
 * Fields are read directly and stay null when the feed leaves them out.
 */
public class PointsFeedModel {
    public String str;
    public Double lat;
    public Double lng;
}
