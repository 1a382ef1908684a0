// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class GeometryCollection implements Geometry {

  private final List<Geometry> geometries;

  private GeometryCollection(List<Geometry> geometries) {
    this.geometries = geometries;
  }

  public static GeometryCollection fromGeometries(List<Geometry> geometries) {
    return new GeometryCollection(geometries);
  }

  public List<Geometry> geometries() {
    return geometries;
  }
}
