// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import java.util.List;

public final class FeatureCollection {

  private final List<Feature> features;

  private FeatureCollection(List<Feature> features) {
    this.features = features;
  }

  /** Throws a RuntimeException on bad text or another shape. */
  public static FeatureCollection fromJson(String json) {
    return new FeatureCollection(GeoJson.features(GeoJson.parse(json, "FeatureCollection")));
  }

  public static FeatureCollection fromFeatures(List<Feature> features) {
    return new FeatureCollection(features);
  }

  public List<Feature> features() {
    return features;
  }

  public String toJson() {
    return GeoJson.tree(this).toString();
  }
}
