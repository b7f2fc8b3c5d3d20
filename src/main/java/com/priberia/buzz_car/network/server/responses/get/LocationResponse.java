/*
 * Models a location lookup reply: results, each holding address components and a Geometry.
 * findAddressComponent lets callers pick one component from a result without walking the array.
 */
package com.priberia.buzz_car.network.server.responses.get;

import com.priberia.buzz_car.entities.Geometry;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationResponse {


    @SerializedName("results")
    @Expose
    private List<Result> results = null;


    public List getResults() {
        return results;
    }

    public static class AddressComponent {
        @SerializedName("long_name")
        @Expose
        private String long_name;
        @SerializedName("types")
        @Expose
        private List<String> types;

        public String getLongName() {
            return long_name;
        }

        public static List getTypes(AddressComponent addressComponent) {
            return addressComponent.types;
        }
    }

    public static class Result {
        @SerializedName("address_components")
        @Expose
        private AddressComponent[] address_components;

        @Expose
        @SerializedName("geometry")
        private Geometry geometry;

        /**
         * Matches type as a substring of each component's long_name, not against its types list,
         * and returns the first hit. Only if none matches does it fall back to the first component
         * typed both "locality" and "political"; if neither search finds one, it returns null. It
         * expects address_components and every long_name to be present, and for the fallback every
         * types list too.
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
