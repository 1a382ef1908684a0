// Stand-in for the map renderer's GeoJSON source. It keeps the GeoJSON text (or its url, which is
// never fetched) and its features; a clustered source groups its points into cells of the cluster
// radius at each whole zoom up to the cluster's max zoom.
package org.maplibre.android.style.sources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Projection;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;

public class GeoJsonSource extends Source {
  private String geoJson;
  private String url;
  private List<Feature> features = Collections.emptyList();

  public GeoJsonSource(String id, String geoJson) {
    super(id, "geojson", new JsonObject());
    setGeoJson(geoJson);
  }

  /** From a style's GeoJSON source object, whose data is GeoJSON or a url. */
  public GeoJsonSource(String id, JsonObject spec) {
    super(id, "geojson", spec);
    if (spec.has("data") && spec.get("data").isJsonObject()) {
      setGeoJson(spec.get("data").toString());
    } else if (spec.has("data")) {
      setUrl(spec.get("data").getAsString());
    } else {
      throw new IllegalArgumentException("Source " + id + " needs data.");
    }
  }

  public void setGeoJson(String geoJson) {
    JsonObject data = JsonParser.parseString(geoJson).getAsJsonObject();
    String type = data.get("type").getAsString();
    features = type.equals("FeatureCollection")
        ? FeatureCollection.fromJson(geoJson).features()
        : Collections.singletonList(Feature.fromJson(geoJson));
    spec.add("data", data);
    this.geoJson = geoJson;
    url = null;
  }

  public void setUrl(String url) {
    spec.addProperty("data", url);
    this.url = url;
    geoJson = null;
    features = Collections.emptyList();
  }

  /** The GeoJSON text last set, or null while the data is a url. */
  public String getGeoJson() {
    return geoJson;
  }

  public String getUrl() {
    return url;
  }

  public List<Feature> querySourceFeatures(Expression filter) {
    List<Feature> result = new ArrayList<>();
    for (Feature feature : copies()) {
      if (filter == null || filter.matches(feature)) {
        result.add(feature);
      }
    }
    return result;
  }

  /** New feature objects for each answer, as a renderer gives. */
  private List<Feature> copies() {
    List<Feature> copies = new ArrayList<>();
    features.forEach(feature -> copies.add(Feature.fromGeometry(feature.geometry(),
        feature.properties() == null ? null : feature.properties().deepCopy(), feature.id(), feature.bbox())));
    return copies;
  }

  public boolean isClustered() {
    return spec.has("cluster") && spec.get("cluster").getAsBoolean();
  }

  private int clusterMaxZoom() {
    return spec.has("clusterMaxZoom") ? spec.get("clusterMaxZoom").getAsInt() : 14;
  }

  /** The features drawn at a zoom: clusters and lone points where the source clusters. */
  public List<Feature> getFeatures(double zoom) {
    int whole = (int) Math.floor(zoom);
    return isClustered() && whole <= clusterMaxZoom() ? shown(copies(), whole) : copies();
  }

  public int getClusterExpansionZoom(long clusterId) {
    List<Feature> leaves = leaves(clusterId);
    int zoom = (int) (clusterId % 32) + 1;
    while (zoom <= clusterMaxZoom() && groups(leaves, zoom).size() == 1) {
      zoom++;
    }
    return zoom;
  }

  public List<Feature> getClusterChildren(long clusterId) {
    return shown(leaves(clusterId), (int) (clusterId % 32) + 1);
  }

  public List<Feature> getClusterLeaves(long clusterId, long limit, long offset) {
    List<Feature> leaves = leaves(clusterId);
    int from = (int) Math.min(offset, leaves.size());
    return leaves.subList(from, (int) Math.min(leaves.size(), from + limit));
  }

  private List<Feature> leaves(long clusterId) {
    List<Feature> leaves = groups(copies(), (int) (clusterId % 32)).get(clusterId);
    if (leaves == null || leaves.size() < 2) {
      throw new IllegalArgumentException("No cluster " + clusterId + " in source " + getId() + ".");
    }
    return leaves;
  }

  /** Each group of points becomes one cluster point; lone points and other features stay. */
  private List<Feature> shown(List<Feature> features, int zoom) {
    List<Feature> result = new ArrayList<>();
    for (Map.Entry<Long, List<Feature>> group : groups(features, zoom).entrySet()) {
      List<Feature> members = group.getValue();
      if (members.size() == 1) {
        result.add(members.get(0));
        continue;
      }
      double longitude = 0;
      double latitude = 0;
      for (Feature member : members) {
        longitude += ((Point) member.geometry()).longitude() / members.size();
        latitude += ((Point) member.geometry()).latitude() / members.size();
      }
      JsonObject properties = new JsonObject();
      properties.addProperty("cluster", true);
      properties.addProperty("cluster_id", group.getKey());
      properties.addProperty("point_count", members.size());
      result.add(Feature.fromGeometry(
          Point.fromLngLat(longitude, latitude), properties, group.getKey().toString(), null));
    }
    for (Feature feature : features) {
      if (!(feature.geometry() instanceof Point)) {
        result.add(feature);
      }
    }
    return result;
  }

  /** Points by cell at a zoom; the key is the cluster id, which holds the cell and the zoom. */
  private Map<Long, List<Feature>> groups(List<Feature> features, int zoom) {
    double radius = spec.has("clusterRadius") ? spec.get("clusterRadius").getAsDouble() : 50;
    double size = 512 * Math.pow(2, zoom);
    long perRow = (long) Math.ceil(size / radius);
    Map<Long, List<Feature>> groups = new LinkedHashMap<>();
    for (Feature feature : features) {
      if (feature.geometry() instanceof Point) {
        Point point = (Point) feature.geometry();
        double[] world = Projection.project(new LatLng(point.latitude(), point.longitude()), size);
        long cell = (long) (world[1] / radius) * perRow + (long) (world[0] / radius);
        groups.computeIfAbsent(cell * 32 + zoom, key -> new ArrayList<>()).add(feature);
      }
    }
    return groups;
  }
}
