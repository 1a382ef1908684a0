// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

/** A GeoJSON geometry. */
public interface Geometry {

  /** The GeoJSON type name, which is the class name, such as "Point". */
  default String type() {
    return getClass().getSimpleName();
  }

  /** The geometry as GeoJSON text. */
  default String toJson() {
    return GeoJson.tree(this).toString();
  }
}
