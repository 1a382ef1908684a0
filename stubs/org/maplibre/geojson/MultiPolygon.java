// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class MultiPolygon implements Geometry {

  private final List<List<List<Point>>> coordinates;

  private MultiPolygon(List<List<List<Point>>> coordinates) {
    this.coordinates = coordinates;
  }

  public static MultiPolygon fromLngLats(List<List<List<Point>>> polygons) {
    return new MultiPolygon(polygons);
  }

  public List<List<List<Point>>> coordinates() {
    return coordinates;
  }
}
