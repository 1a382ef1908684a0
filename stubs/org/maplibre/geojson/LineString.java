// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class LineString implements Geometry {

  private final List<Point> coordinates;

  private LineString(List<Point> coordinates) {
    this.coordinates = coordinates;
  }

  public static LineString fromLngLats(List<Point> points) {
    return new LineString(points);
  }

  public List<Point> coordinates() {
    return coordinates;
  }
}
