// Stand-in for the map renderer's coordinate type: a latitude and longitude in degrees.
package org.maplibre.android.geometry;

import java.util.Objects;

public class LatLng {
  private final double latitude;
  private final double longitude;

  /**
   * Unchecked here; the library throws for a NaN latitude or one beyond ±90.
   */
  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LatLng
        && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
  }

  @Override
  public int hashCode() {
    return Objects.hash(latitude, longitude);
  }

  @Override
  public String toString() {
    return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
  }
}
