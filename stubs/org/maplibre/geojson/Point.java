// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

/** A GeoJSON Point. */
public final class Point implements Geometry {

  private final double longitude;
  private final double latitude;

  private Point(double longitude, double latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  public static Point fromLngLat(double longitude, double latitude) {
    return new Point(longitude, latitude);
  }

  public double longitude() {
    return longitude;
  }

  public double latitude() {
    return latitude;
  }

  /** The position as [longitude, latitude]. */
  public List<Double> coordinates() {
    return List.of(longitude, latitude);
  }
}
