package maps;

import com.google.android.gms.maps.model.LatLng;

public interface GeoInterpolator {

    /**
     * This class should implement interpolation between two geographical latitude and longitude locations
     *
     * @param fraction   0.0 to 1.0 interpolation  fraction
     * @param a          the start location
     * @param b          the end location
     *
     * @return    The interpolated LatLng value
     */

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Interpolates along the great circle between a and b by spherical linear interpolation of
     * unit vectors.
     */
    class GreatCircleInterpolator implements GeoInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {

            double aLat = Math.toRadians(a.latitude);
            double aLng = Math.toRadians(a.longitude);
            double bLat = Math.toRadians(b.latitude);
            double bLng = Math.toRadians(b.longitude);
            double cosaLat = Math.cos(aLat);
            double cosbLat = Math.cos(bLat);

            double d = angularDistance(aLat, aLng, bLat, bLng);
            double sinD = Math.sin(d);
            // When d is near 0 (same point) or near π (antipodal points), sinD approaches zero and
            // the weights below would blow up, so a is returned unchanged.
            if (sinD < 0.000001) {
                return a;
            }

            // The weights give a at fraction 0 (A=1, B=0) and b at fraction 1 (A=0, B=1). At
            // fraction 0.5 both equal sin(d/2)/sin(d).
            double A = Math.sin((1 - fraction) * d) / sinD;
            double B = Math.sin(fraction * d) / sinD;

            // convert from polar to Cartesian coordinates
            double x = (A * cosaLat * Math.cos(aLng)) + (B * cosbLat * Math.cos(bLng));
            double y = (A * cosaLat * Math.sin(aLng)) + (B * cosbLat * Math.sin(bLng));
            double z = (A * Math.sin(aLat)) + (B * Math.sin(bLat));

            // back to polar

            double lat = Math.atan2(z, Math.sqrt((x*x)+ (y*y)));
            // atan2 keeps the longitude within (-π, π], so paths across the antimeridian come out
            // in range.
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /**
         * Haversine formula. Inputs must be in radians, and the result lies in [0, π].
         */
        public double angularDistance(double lat1, double lng1, double lat2, double lng2) {

            // Return the angular distance (in radians) between two lat,lng points

            double dLat = (lat1-lat2);
            double dLng = (lng1-lng2);
            return 2.0 * Math.asin(
                    Math.sqrt(
                            Math.pow(Math.sin(dLat/2.0),2.0)
                                    + Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin(dLng/2.0),2.0)
                    )
            );
        }
    }
}
