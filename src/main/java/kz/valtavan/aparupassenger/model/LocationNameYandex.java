/*
 * Gson mapping for a geocoder JSON reply: each inner class mirrors one nested object, and
 * @SerializedName ties the exact, case-sensitive JSON key to a field. Data runs from response
 * through GeoObjectCollection and its featureMember list to each GeoObject. Each GeoObject's
 * metadata holds the address tree Country, AdministrativeArea, optional SubAdministrativeArea,
 * Locality, Thoroughfare and Premise. The two getters walk that tree for the first result only and
 * turn any missing link into a null return.
 */
package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationNameYandex {

    @SerializedName("response")
    @Expose
    public Response response;

    public class Response {
        public Response() {
        }

        @SerializedName("GeoObjectCollection")
        @Expose
        public GeoObjectCollection GeoObjectCollection;
    }

    public class GeoObjectCollection {
        public GeoObjectCollection() {
        }

        @SerializedName("metaDataProperty")
        @Expose
        public MetaDataProperty metaDataProperty;
        /**
         * Starts as an empty list when an instance is built through its constructor; results keep
         * the order of the JSON array, and the getters below read only index 0.
         */
        @SerializedName("featureMember")
        @Expose
        public List<FeatureMember> featureMember = new ArrayList<>();
    }

    public class FeatureMember {
        public FeatureMember() {
        }

        @SerializedName("GeoObject")
        @Expose
        public GeoObject GeoObject;
    }

    public class GeoObject {
        public GeoObject() {
        }

        /**
         * Point_ and Point have the same shape; Point_ is used for each result and Point for the
         * request-level metadata, and pos is kept as the raw string.
         */
        @SerializedName("Point")
        @Expose
        public Point_ Point;
        @SerializedName("boundedBy")
        @Expose
        public BoundedBy boundedBy;
        /**
         * Per-result metadata uses MetaDataProperty_, which differs from the collection-level
         * MetaDataProperty that holds GeocoderResponseMetaData.
         */
        @SerializedName("metaDataProperty")
        @Expose
        public MetaDataProperty_ metaDataProperty;
        @SerializedName("name")
        @Expose
        public String name;
    }

    public class MetaDataProperty_ {

        @SerializedName("GeocoderMetaData")
        @Expose
        public GeocoderMetaData GeocoderMetaData;

    }

    public class GeocoderMetaData {

        @SerializedName("AddressDetails")
        @Expose
        public AddressDetails AddressDetails;
        @SerializedName("kind")
        @Expose
        public String kind;
        @SerializedName("precision")
        @Expose
        public String precision;
        @SerializedName("text")
        @Expose
        public String text;

    }

    public class AddressDetails {

        @SerializedName("Country")
        public Country Country;

    }

    public class Country {

        @SerializedName("AddressLine")
        public String AddressLine;
        @SerializedName("AdministrativeArea")
        public AdministrativeArea AdministrativeArea;
        @SerializedName("CountryName")
        public String CountryName;
        @SerializedName("CountryNameCode")
        public String CountryNameCode;

    }

    public class AdministrativeArea {

        @SerializedName("AdministrativeAreaName")
        public String AdministrativeAreaName;
        @SerializedName("Locality")
        public Locality Locality;
        @SerializedName("SubAdministrativeArea")
        public SubAdministrativeArea SubAdministrativeArea;

    }

    public class SubAdministrativeArea {

        @SerializedName("AdministrativeAreaName")
        public String AdministrativeAreaName;
        @SerializedName("Locality")
        public Locality Locality;

    }

    public class Locality {

        @SerializedName("LocalityName")
        public String LocalityName;
        @SerializedName("Thoroughfare")
        public Thoroughfare Thoroughfare;
        /**
         * The JSON key DependentLocality maps to this lower-case field name through the
         * annotation.
         */
        @SerializedName("DependentLocality")
        public DependentLocality dependentLocality;

    }

    public class Point_ {
        public Point_() {
        }

        @SerializedName("pos")
        @Expose
        public String pos;
    }

    public class Point {
        public Point() {
        }

        @SerializedName("pos")
        @Expose
        public String pos;
    }

    public class MetaDataProperty {

        @SerializedName("GeocoderResponseMetaData")
        @Expose
        public GeocoderResponseMetaData GeocoderResponseMetaData;

    }

    public class GeocoderResponseMetaData {
        public GeocoderResponseMetaData() {
        }

        @SerializedName("Point")
        @Expose
        public Point Point;
        /**
         * found and results arrive as strings, so they need parsing before any numeric use.
         */
        @SerializedName("found")
        @Expose
        public String found;
        @SerializedName("request")
        @Expose
        public String request;
        @SerializedName("results")
        @Expose
        public String results;
    }

    public class Envelope {
        public Envelope() {
        }

        @SerializedName("lowerCorner")
        @Expose
        public String lowerCorner;
        @SerializedName("upperCorner")
        @Expose
        public String upperCorner;
    }

    public class BoundedBy {
        public BoundedBy() {
        }

        @SerializedName("Envelope")
        @Expose
        public Envelope Envelope;
    }

    /**
     * Returns the Locality under AdministrativeArea of the first result. Any null link in the
     * chain throws NullPointerException, and an empty featureMember throws
     * IndexOutOfBoundsException; both are caught. A null return therefore means either no result
     * or a missing level, and the two cannot be told apart. For example, a reply whose locality
     * sits only under SubAdministrativeArea gives null here and must be read with
     * getSubAdministrativeLocality.
     */
    public Locality getAdministrativeLocality() {
        try {
            return response.GeoObjectCollection.featureMember.get(0).GeoObject.metaDataProperty.GeocoderMetaData.AddressDetails.Country.AdministrativeArea.Locality;
        } catch (Exception e) {
            return null;
        }
    }

    public class Thoroughfare {
        @SerializedName("Premise")
        public Premise Premise;
        @SerializedName("ThoroughfareName")
        public String ThoroughfareName;
    }

    public class DependentLocality {
        @SerializedName("DependentLocalityName")
        public String DependentLocalityName;
        @SerializedName("Premise")
        public Premise Premise;
        @SerializedName("Thoroughfare")
        public Thoroughfare Thoroughfare;
    }

    public class Premise {
        @SerializedName("PremiseNumber")
        public String PremiseNumber;
    }

    /**
     * Same walk as getAdministrativeLocality but one level deeper, through SubAdministrativeArea;
     * a missing SubAdministrativeArea also yields null.
     */
    public Locality getSubAdministrativeLocality() {
        try {
            return response.GeoObjectCollection.featureMember.get(0).GeoObject.metaDataProperty.GeocoderMetaData.AddressDetails.Country.AdministrativeArea.SubAdministrativeArea.Locality;
        } catch (Exception e) {
            return null;
        }
    }
}
