package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Geometry;

import java.util.List;

import sf.a_2;
import sf.c_2;

/**
 * Does not extend BaseResponseV2; it holds only a list of Result.
 */
public class LocationResponse {


    @c_2("results")
    @a_2
    private List<Result> results = null;


    public List getResults() {
        return results;
    }

    public static class AddressComponent {
        @c_2("long_name")
        @a_2
        private String long_name;
        @c_2("types")
        @a_2
        private List<String> types;

        public String getLongName() {
            return long_name;
        }

        /**
         * Static accessor that takes the component and returns its types list as stored, which may
         * be null.
         */
        public static List getTypes(AddressComponent addressComponent) {
            return addressComponent.types;
        }
    }

    public static class Result {
        @c_2("address_components")
        @a_2
        private AddressComponent[] address_components;

        @a_2
        @c_2("geometry")
        private Geometry geometry;

        /**
         * Makes two passes. The first returns any component whose long name contains the text (a
         * case-sensitive substring match). Otherwise it returns the first component typed both
         * "locality" and "political", or null if neither pass matches. The array, each long name
         * and each types list must be non-null.
         */
        public AddressComponent findAddressComponent(String type) {
            for (AddressComponent addressComponent : address_components) {
                if (addressComponent.getLongName().contains(type)) {
                    return addressComponent;
                }
            }
            for (AddressComponent addressComponent : address_components) {
                if (AddressComponent.getTypes(addressComponent).contains("locality") &&
                        AddressComponent.getTypes(addressComponent).contains("political")) {
                    return addressComponent;
                }
            }
            return null;
        }

        public Geometry getGeometry() {
            return geometry;
        }


    }


}
