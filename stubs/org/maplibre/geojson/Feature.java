// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import com.google.gson.JsonObject;

/** A GeoJSON Feature. */
public final class Feature {

  private final Geometry geometry;
  private final JsonObject properties;
  private final String id;
  private final BoundingBox bbox;

  private Feature(Geometry geometry, JsonObject properties, String id, BoundingBox bbox) {
    this.geometry = geometry;
    this.properties = properties;
    this.id = id;
    this.bbox = bbox;
  }

  /** Throws a RuntimeException on bad text or another shape. */
  public static Feature fromJson(String json) {
    return GeoJson.feature(GeoJson.parse(json, "Feature"));
  }

  public static Feature fromGeometry(Geometry geometry) {
    return new Feature(geometry, null, null, null);
  }

  public static Feature fromGeometry(
      Geometry geometry, JsonObject properties, String id, BoundingBox bbox) {
    return new Feature(geometry, properties, id, bbox);
  }

  /** The id as text (a number id as its JSON text), or null. */
  public String id() {
    return id;
  }

  /** The live properties object, or null. */
  public JsonObject properties() {
    return properties;
  }

  public Geometry geometry() {
    return geometry;
  }

  public BoundingBox bbox() {
    return bbox;
  }

  /** {"type":"Feature", then id (a string; none when null), bbox, geometry, properties. */
  public String toJson() {
    return GeoJson.tree(this).toString();
  }
}
