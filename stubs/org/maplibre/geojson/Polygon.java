// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

/** A GeoJSON Polygon: an outer ring, then holes. */
public final class Polygon implements Geometry {

  private final List<List<Point>> coordinates;

  private Polygon(List<List<Point>> coordinates) {
    this.coordinates = coordinates;
  }

  public static Polygon fromLngLats(List<List<Point>> rings) {
    return new Polygon(rings);
  }

  public List<List<Point>> coordinates() {
    return coordinates;
  }
}
