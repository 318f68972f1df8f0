package kz.valtavan.aparupassenger.model;

import java.util.ArrayList;
import java.util.List;

import x7.a_2;
import x7.c_2;

/**
 * Nested response tree. The nested classes are inner, not static, so creating one directly needs
 * an instance of LocationNameYandex.
 */
public class LocationNameYandex {

    @c_2("response")
    @a_2
    public Response response;

    public class Response {
        public Response() {
        }

        /**
         * The field shares its class's name. In expressions such as those in the getters below,
         * the name resolves to this field, not to the type.
         */
        @c_2("GeoObjectCollection")
        @a_2
        public GeoObjectCollection GeoObjectCollection;
    }

    public class GeoObjectCollection {
        public GeoObjectCollection() {
        }

        @c_2("metaDataProperty")
        @a_2
        public MetaDataProperty metaDataProperty;
        /**
         * Starts empty, so get(0) on a never-filled list throws IndexOutOfBoundsException, which
         * the getters catch and turn into null.
         */
        @c_2("featureMember")
        @a_2
        public List<FeatureMember> featureMember = new ArrayList<>();
    }

    public class FeatureMember {
        public FeatureMember() {
        }

        @c_2("GeoObject")
        @a_2
        public GeoObject GeoObject;
    }

    public class GeoObject {
        public GeoObject() {
        }

        /**
         * Uses Point_, while GeocoderResponseMetaData uses Point. The two have the same single pos
         * field but are not interchangeable types.
         */
        @c_2("Point")
        @a_2
        public Point_ Point;
        @c_2("boundedBy")
        @a_2
        public BoundedBy boundedBy;
        @c_2("metaDataProperty")
        @a_2
        public MetaDataProperty_ metaDataProperty;
        @c_2("name")
        @a_2
        public String name;
    }

    public class MetaDataProperty_ {

        @c_2("GeocoderMetaData")
        @a_2
        public GeocoderMetaData GeocoderMetaData;

    }

    public class GeocoderMetaData {

        @c_2("AddressDetails")
        @a_2
        public AddressDetails AddressDetails;
        @c_2("kind")
        @a_2
        public String kind;
        @c_2("precision")
        @a_2
        public String precision;
        @c_2("text")
        @a_2
        public String text;

    }

    public class AddressDetails {

        @c_2("Country")
        public Country Country;

    }

    public class Country {

        @c_2("AddressLine")
        public String AddressLine;
        @c_2("AdministrativeArea")
        public AdministrativeArea AdministrativeArea;
        @c_2("CountryName")
        public String CountryName;
        @c_2("CountryNameCode")
        public String CountryNameCode;

    }

    public class AdministrativeArea {

        @c_2("AdministrativeAreaName")
        public String AdministrativeAreaName;
        @c_2("Locality")
        public Locality Locality;
        @c_2("SubAdministrativeArea")
        public SubAdministrativeArea SubAdministrativeArea;

    }

    public class SubAdministrativeArea {

        @c_2("AdministrativeAreaName")
        public String AdministrativeAreaName;
        @c_2("Locality")
        public Locality Locality;

    }

    public class Locality {

        @c_2("LocalityName")
        public String LocalityName;
        @c_2("Thoroughfare")
        public Thoroughfare Thoroughfare;
        @c_2("DependentLocality")
        public DependentLocality dependentLocality;

    }

    public class Point_ {
        public Point_() {
        }

        @c_2("pos")
        @a_2
        public String pos;
    }

    public class Point {
        public Point() {
        }

        @c_2("pos")
        @a_2
        public String pos;
    }

    public class MetaDataProperty {

        @c_2("GeocoderResponseMetaData")
        @a_2
        public GeocoderResponseMetaData GeocoderResponseMetaData;

    }

    public class GeocoderResponseMetaData {
        public GeocoderResponseMetaData() {
        }

        @c_2("Point")
        @a_2
        public Point Point;
        @c_2("found")
        @a_2
        public String found;
        @c_2("request")
        @a_2
        public String request;
        @c_2("results")
        @a_2
        public String results;
    }

    public class Envelope {
        public Envelope() {
        }

        @c_2("lowerCorner")
        @a_2
        public String lowerCorner;
        @c_2("upperCorner")
        @a_2
        public String upperCorner;
    }

    public class BoundedBy {
        public BoundedBy() {
        }

        @c_2("Envelope")
        @a_2
        public Envelope Envelope;
    }

    /**
     * Reads only the first feature member. Any null link or empty list on the path throws, and
     * every exception becomes null, so a null result does not show which step was missing.
     */
    public Locality getAdministrativeLocality() {
        try {
            return response.GeoObjectCollection.featureMember.get(0).GeoObject.metaDataProperty.GeocoderMetaData.AddressDetails.Country.AdministrativeArea.Locality;
        } catch (Exception e) {
            return null;
        }
    }

    public class Thoroughfare {
        @c_2("Premise")
        public Premise Premise;
        @c_2("ThoroughfareName")
        public String ThoroughfareName;
    }

    public class DependentLocality {
        @c_2("DependentLocalityName")
        public String DependentLocalityName;
        @c_2("Premise")
        public Premise Premise;
        @c_2("Thoroughfare")
        public Thoroughfare Thoroughfare;
    }

    public class Premise {
        @c_2("PremiseNumber")
        public String PremiseNumber;
    }

    /**
     * Same walk as getAdministrativeLocality, but through SubAdministrativeArea. The two paths are
     * independent, and either may return null while the other succeeds.
     */
    public Locality getSubAdministrativeLocality() {
        try {
            return response.GeoObjectCollection.featureMember.get(0).GeoObject.metaDataProperty.GeocoderMetaData.AddressDetails.Country.AdministrativeArea.SubAdministrativeArea.Locality;
        } catch (Exception e) {
            return null;
        }
    }
}
