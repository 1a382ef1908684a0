// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class MultiLineString implements Geometry {

  private final List<List<Point>> coordinates;

  private MultiLineString(List<List<Point>> coordinates) {
    this.coordinates = coordinates;
  }

  public static MultiLineString fromLngLats(List<List<Point>> lines) {
    return new MultiLineString(lines);
  }

  public List<List<Point>> coordinates() {
    return coordinates;
  }
}
