package app.util2;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.BuzzStations;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MapUtil {


    /**
     * Decodes a polyline that was encoded using the Google Maps encoding algorithm.
     * <p>
     * This method decodes a polyline string into an ArrayList<LatLng> of coordinates,
     * where each LatLng represents a point on the polyline.
     * </p>
     *
     * @param encoded The polyline string that was encoded using Google Maps encoding algorithm.
     * @return An ArrayList<LatLng> containing the decoded LatLng coordinates of the polyline.
     */
    public static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0, lng = 0;

        // Each point is two signed values stored as 5-bit chunks offset by 63, where a chunk of
        // 0x20 or more means another chunk follows. Both values are deltas from the previous
        // point.
        while (index < len) {
            int shift = 0, result = 0;

            // Decode the latitude change
            while (true) {
                // A string that ends mid-value, or after a latitude with no longitude, throws
                // StringIndexOutOfBoundsException.
                int b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
                if (b < 0x20) {
                    break;
                }
            }

            // The low bit is the sign: "A" (65 - 63 = 2) decodes to +1 and "B" (3) decodes to -2.
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;
            shift = 0;
            result = 0;


            // Decode the longitude change
            while (true) {
                int b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
                if (b < 0x20) {
                    break;
                }
            }

            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;


            // Values are fixed-point with five decimals, so a running total of 1 becomes 0.00001
            // degrees.
            double latitude = (lat / 100000.0d);
            double longitude = (lng / 100000.0d);
            LatLng p = new LatLng(latitude, longitude);
            poly.add(p);
        }

        for (int i = 0; i < poly.size(); i++)
            if(MyApp.isDebug) Log.i("Location", "Point sent: Latitude: " + poly.get(i).latitude + " Longitude: " + poly.get(i).longitude);

        return poly;
    }

    /**
     * Calculates the bounding box coordinates for a list of BuzzStations.
     *
     * This method takes a list of BuzzStations and computes the bounding box
     * coordinates that encompass all the stations. The bounding box is represented
     * as a LatLngBounds object.
     *
     * @param sData a list of BuzzStations for which the bounding box is to be calculated.
     * @return a LatLngBounds object representing the calculated bounding box coordinates.
     */
    public static LatLngBounds computeBounds(List<BuzzStations> sData) {


        // An empty list throws IndexOutOfBoundsException, and a null or non-numeric coordinate
        // throws from parseDouble.
        double south = Double.parseDouble(sData.get(0).getLatitude());
        double north = Double.parseDouble(sData.get(0).getLatitude());
        double east = Double.parseDouble(sData.get(0).getLongitude());
        double west = Double.parseDouble(sData.get(0).getLongitude());

        for (BuzzStations station : sData) {

            double stationNorth = Double.parseDouble(station.getLatitude());

            double stationSouth = Double.parseDouble(station.getLatitude());

            double stationEast = Double.parseDouble(station.getLongitude());

            double stationWest = Double.parseDouble(station.getLongitude());

            if (stationSouth < south) {
                south = stationSouth;
            }

            if (stationNorth > north) {
                north = stationNorth;
            }

            // During the loop, "east" holds the smallest longitude and "west" the largest; the
            // swap below moves them to the matching sides.
            if (stationEast < east) {
                east = stationEast;
            }

            if (stationWest > west) {
                west = stationWest;
            }
        }

        // south already holds the minimum latitude, so this only keeps the southwest latitude from
        // exceeding the northeast one.
        if (south > north) {
            double x = south;
            south = north;
            north = x;
        }

        // After the loop east never exceeds west, so this swap always runs and leaves west as the
        // minimum longitude and east as the maximum.
        if (!(east > west)) {
            double y = west;
            west = east;
            east = y;
        }

        if(MyApp.isDebug)
            Log.d("MapUtil", "south: " + south + "\nnorth: " + north + "\neast: " + east + "\nwest: " + west);
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

    }

    /**
     * Calculates the distance in meters between two LatLng points.
     *
     * @param from  The starting LatLng point.
     * @param to    The destination LatLng point.
     * @return The distance in meters between the two LatLng points.
     *         Returns -1 if an exception occurs (e.g., invalid input).
     */
    public static float distanceBetween(LatLng from, LatLng to) {
        // A null point throws inside the try, so -1 is returned; callers must treat a negative
        // result as failure.
        try {
            Location start = new Location("");
            start.setLatitude(from.latitude);
            start.setLongitude(from.longitude);
            Location end = new Location("");
            end.setLatitude(to.latitude);
            end.setLongitude(to.longitude);

            return start.distanceTo(end);
        } catch (Exception ex) {
            return -1F;
        }
    }

    /**
     * Sets the enabled state of four UI settings of the given map.
     *
     * @param mapWrapper    The map instance; nothing happens when it is null.
     * @param isEnabled     A boolean flag indicating whether the settings should be enabled (true) or disabled (false).
     */
    public static void setMapFeaturesEnabled(com.google.android.gms.maps.GoogleMap mapWrapper, boolean isEnabled)
    {
        if(mapWrapper != null)
        {
            mapWrapper.getUiSettings().setScrollGesturesEnabled(isEnabled);
            mapWrapper.getUiSettings().setZoomGesturesEnabled(isEnabled);
            mapWrapper.getUiSettings().setTiltGesturesEnabled(isEnabled);
            mapWrapper.getUiSettings().setRotateGesturesEnabled(isEnabled);
        }
    }


    /**
     * Adds an orange line through the given points to the map.
     *
     * @return the added line, or null when the map is null or there are no points.
     */
    public static com.google.android.gms.maps.model.Polyline drawRoute(Context context, com.google.android.gms.maps.GoogleMap mapWrapper, ArrayList<LatLng> points)
    {

        // Returns null for a null map, a null list or an empty list.
        if(mapWrapper != null && points != null)
        {
            if (points.size() > 0)
            {
                com.google.android.gms.maps.model.PolylineOptions line = new com.google.android.gms.maps.model.PolylineOptions();
                for (int size = 0; size < points.size(); size++)
                {
                    // Each point is copied into a new LatLng.
                    line.add(new com.google.android.gms.maps.model.LatLng(points.get(size).latitude, points.get(size).longitude));
                }
                line.color(context.getResources().getColor(R.color.app_orange));
                line.width(15f);
                return mapWrapper.addPolyline(line);
            }
        }

        return null;
    }
}
