/*
 * Measures the distance in meters between two map coordinates by turning each into a unit vector
 * and scaling the angle between them. Vector3D supplies cross, dot and angle helpers plus a
 * point-to-arc distance. That distance finds the nearest point of the great circle through two
 * vectors and, when that point lies outside the arc, falls back to the nearer endpoint.
 */
package app.parking.json;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {

    public static double distance(LatLng p1, LatLng p2) {
        Vector3D v1 = new Vector3D(p2.latitude, p2.longitude);
        Vector3D v2 = new Vector3D(p1.latitude, p1.longitude);
        // Both arc ends are v2, so a.cross(b) divides a zero length and yields NaN;
        // greatCircleDistance then takes its endpoint fallback and returns the angle from v2 to v1
        // times 6378137.
        return v1.greatCircleDistance(v2, v2);
    }

    public static class Vector3D {

        double x;
        double y;
        double z;
        double longitude;
        double latitude;

        Vector3D(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            double angle1 = Math.PI * longitude / 180;
            double angle2 = Math.PI * latitude / 180;
            // Converts latitude with tan(lat') = (1 - e^2) tan(lat) before x, y and z are built on
            // the unit sphere.
            angle2 = geocentricLatitude(angle2);
            double azimuthal = Math.cos(angle2);
            x = azimuthal * Math.cos(angle1);
            y = azimuthal * Math.sin(angle1);
            z = Math.sin(angle2);
        }

        Vector3D negate() {
            return scale(-1);
        }

        double geocentricLatitude(double lat) {
            double e = 0.08181919084;
            double e2 = e * e;
            return Math.atan((1 - e2) * Math.tan(lat));
        }

        Vector3D tripleProduct(Vector3D a, Vector3D b, Vector3D c, Vector3D d) {
            Vector3D ab = a.cross(b);
            Vector3D cd = c.cross(d);
            return ab.cross(cd);
        }

        /**
         * Scales an angle in radians, so 0.001 rad gives 6378.137 m.
         */
        double toMeters(double v) {
            return v * 6378137;
        }

        double crossLength(Vector3D d) {
            // The locals are declared one per line, so unqualified x, y and z on this line and the
            // next still read the fields.
            double x = y * d.z - z * d.y;
            double y = d.x * z - this.x * d.z;
            double z = this.x * d.y - this.y * d.x;
            return Math.sqrt(x * x + y * y + z * z);
        }

        /**
         * The result is divided by its length, so parallel or equal inputs give NaN components.
         * Vector3D(0, 0) is only a blank whose latitude and longitude stay 0.
         */
        Vector3D cross(Vector3D d) {
            double x = y * d.z - z * d.y;
            double y = d.x * z - this.x * d.z;
            double z = this.x * d.y - this.y * d.x;
            double f = Math.sqrt(x * x + y * y + z * z);
            Vector3D result = new Vector3D(0, 0);
            result.x = x / f;
            result.y = y / f;
            result.z = z / f;
            return result;
        }

        double angleTo(Vector3D d) {
            // atan2 of the cross length and the dot product gives an angle in [0, pi].
            double cross = d.crossLength(this);
            double dot = d.dot(this);
            return Math.atan2(cross, dot);
        }

        double greatCircleDistance(Vector3D a, Vector3D b) {
            // c is the point on the great circle through a and b that is closest to this point: (a
            // x b) x (this x (a x b)).
            Vector3D c = tripleProduct(a, b, this, a.cross(b));
            double theta1, theta2;
            double theta = a.angleTo(b);

            theta1 = a.angleTo(c);
            theta2 = b.angleTo(c);

            // Negated comparisons so that NaN angles take the fallback branches
            if (!(theta >= theta1) || !(theta >= theta2)) {
                // If c lies outside the arc, its antipode may lie inside; if neither does, the
                // distance is to the nearer endpoint.
                c = c.negate();
                theta1 = a.angleTo(c);
                theta2 = b.angleTo(c);
                if (!(theta >= theta1) || !(theta >= theta2)) {
                    theta1 = a.angleTo(this);
                    theta2 = b.angleTo(this);
                    theta = Math.min(theta1, theta2);
                } else {
                    theta = this.angleTo(c);
                }
            } else {
                theta = this.angleTo(c);
            }
            return toMeters(theta);
        }

        double dot(Vector3D d) {
            return x * d.x + y * d.y + z * d.z;
        }

        Vector3D scale(double v) {
            Vector3D result = new Vector3D(0.0, 0);
            result.x = x * v;
            result.y = y * v;
            result.z = z * v;
            return result;
        }
    }

}
