// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class MultiPoint implements Geometry {

  private final List<Point> coordinates;

  private MultiPoint(List<Point> coordinates) {
    this.coordinates = coordinates;
  }

  public static MultiPoint fromLngLats(List<Point> points) {
    return new MultiPoint(points);
  }

  public List<Point> coordinates() {
    return coordinates;
  }
}
