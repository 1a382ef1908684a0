// Stand-in for the map renderer's style: its sources, layers (bottom first) and images, its light,
// global state and feature state, read from style JSON and written back as style JSON. Rendered
// features are the features of the visible layers' GeoJSON sources whose geometry reaches the
// queried screen area.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.ImageSource;
import org.maplibre.android.style.sources.RasterDemSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.VectorSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.MultiLineString;
import org.maplibre.geojson.MultiPoint;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

public class Style {
  private final MapLibreMap map;
  private final String uri;
  private final String json;
  private final Map<String, Source> sources = new LinkedHashMap<>();
  private final List<Layer> layers = new ArrayList<>();
  private final Map<String, Bitmap> images = new HashMap<>();
  private final Map<String, JsonObject> featureStates = new HashMap<>();
  private final JsonObject globalState = new JsonObject();
  private JsonObject light;
  private boolean loaded;

  private Style(MapLibreMap map, String uri, String json) {
    this.map = map;
    this.uri = uri;
    this.json = json;
  }

  public boolean isFullyLoaded() {
    return loaded;
  }

  /** Reads the sources and layers of style JSON; a style from a url starts empty. */
  void load() {
    if (json != null) {
      JsonObject style = JsonParser.parseString(json).getAsJsonObject();
      JsonObject styleSources = style.has("sources") ? style.getAsJsonObject("sources") : new JsonObject();
      for (Map.Entry<String, JsonElement> entry : styleSources.entrySet()) {
        JsonObject spec = entry.getValue().getAsJsonObject();
        String type = spec.get("type").getAsString();
        String id = entry.getKey();
        addSource(type.equals("geojson") ? new GeoJsonSource(id, spec)
            : type.equals("vector") ? new VectorSource(id, spec)
            : type.equals("raster") ? new RasterSource(id, spec)
            : type.equals("raster-dem") ? new RasterDemSource(id, spec)
            : new ImageSource(id, spec));
      }
      JsonArray styleLayers = style.has("layers") ? style.getAsJsonArray("layers") : new JsonArray();
      for (JsonElement element : styleLayers) {
        JsonObject spec = element.getAsJsonObject();
        Layer layer = new Layer(spec.get("type").getAsString(), spec.get("id").getAsString(),
            spec.has("source") ? spec.get("source").getAsString() : null);
        layer.setSourceLayer(spec.has("source-layer") ? spec.get("source-layer").getAsString() : null);
        layer.setMinZoom(spec.has("minzoom") ? spec.get("minzoom").getAsFloat() : layer.getMinZoom());
        layer.setMaxZoom(spec.has("maxzoom") ? spec.get("maxzoom").getAsFloat() : layer.getMaxZoom());
        if (spec.has("filter")) {
          Object[] filter = (Object[]) value(spec.get("filter"));
          layer.setFilter(new Expression((String) filter[0], Arrays.copyOfRange(filter, 1, filter.length)));
        }
        for (String group : new String[] {"layout", "paint"}) {
          if (spec.has(group)) {
            for (Map.Entry<String, JsonElement> property : spec.getAsJsonObject(group).entrySet()) {
              layer.getProperties().put(property.getKey(), new Gson().fromJson(property.getValue(), Object.class));
            }
          }
        }
        addLayer(layer);
      }
    }
    loaded = true;
  }

  /** A JSON value with its arrays as Object[], as an expression holds them. */
  private static Object value(JsonElement element) {
    if (element.isJsonArray()) {
      List<Object> items = new ArrayList<>();
      element.getAsJsonArray().forEach(item -> items.add(value(item)));
      return items.toArray();
    }
    return new Gson().fromJson(element, Object.class);
  }

  public List<Layer> getLayers() {
    return new ArrayList<>(layers);
  }

  public Layer getLayer(String id) {
    for (Layer layer : layers) {
      if (layer.getId().equals(id)) {
        return layer;
      }
    }
    return null;
  }

  public void addLayer(Layer layer) {
    addLayerAt(layer, layers.size());
  }

  public void addLayerAt(Layer layer, int index) {
    layers.add(index, layer);
    layer.attach(this);
  }

  /** Adds the layer right below {@code below}, or on top when there is no such layer. */
  public void addLayerBelow(Layer layer, String below) {
    Layer other = getLayer(below);
    addLayerAt(layer, other == null ? layers.size() : layers.indexOf(other));
  }

  public boolean removeLayer(String id) {
    Layer layer = getLayer(id);
    return layer != null && layers.remove(layer);
  }

  public List<Source> getSources() {
    return new ArrayList<>(sources.values());
  }

  public Source getSource(String id) {
    return sources.get(id);
  }

  public void addSource(Source source) {
    sources.put(source.getId(), source);
  }

  public boolean removeSource(String id) {
    return sources.remove(id) != null;
  }

  public void addImage(String name, Bitmap image, boolean sdf) {
    images.put(name, image);
  }

  public Bitmap getImage(String name) {
    return images.get(name);
  }

  /** Asks the map's listeners for an image a layer names and the style lacks. */
  public void requireImage(String name) {
    if (!images.containsKey(name)) {
      map.onStyleImageMissing(name);
    }
  }

  public void setLight(JsonObject light) {
    this.light = light;
  }

  public void setGlobalStateProperty(String name, JsonElement value) {
    globalState.add(name, value);
  }

  public JsonObject getGlobalState() {
    return globalState.deepCopy();
  }

  private static String stateKey(String sourceId, String sourceLayer, String featureId) {
    return sourceId + "\u0000" + sourceLayer + "\u0000" + featureId;
  }

  public void setFeatureState(String sourceId, String sourceLayer, String featureId, JsonObject state) {
    JsonObject current = featureStates.computeIfAbsent(stateKey(sourceId, sourceLayer, featureId), k -> new JsonObject());
    for (Map.Entry<String, JsonElement> entry : state.entrySet()) {
      current.add(entry.getKey(), entry.getValue());
    }
  }

  public JsonObject getFeatureState(String sourceId, String sourceLayer, String featureId) {
    JsonObject state = featureStates.get(stateKey(sourceId, sourceLayer, featureId));
    return state == null ? new JsonObject() : state.deepCopy();
  }

  /** Without a feature id every feature of the source loses its state; without a key, all of it. */
  public void removeFeatureState(String sourceId, String sourceLayer, String featureId, String key) {
    String prefix = stateKey(sourceId, sourceLayer, featureId == null ? "" : featureId);
    featureStates.entrySet().removeIf(entry -> {
      boolean match = featureId == null ? entry.getKey().startsWith(prefix) : entry.getKey().equals(prefix);
      if (match && key != null) {
        entry.getValue().remove(key);
        return false;
      }
      return match;
    });
  }

  /** The whole style as style JSON. */
  public String getJson() {
    JsonObject style = new JsonObject();
    style.addProperty("version", 8);
    JsonObject styleSources = new JsonObject();
    sources.forEach((id, source) -> styleSources.add(id, source.toJson()));
    style.add("sources", styleSources);
    JsonArray styleLayers = new JsonArray();
    layers.forEach(layer -> styleLayers.add(layer.toJson()));
    style.add("layers", styleLayers);
    if (light != null) {
      style.add("light", light);
    }
    if (globalState.size() > 0) {
      style.add("state", globalState);
    }
    return style.toString();
  }

  List<Feature> renderedFeatures(RectF area, Expression filter, String... layerIds) {
    float tolerance = 5 * map.getPixelRatio();
    RectF rect = new RectF(area.left - tolerance, area.top - tolerance, area.right + tolerance, area.bottom + tolerance);
    double zoom = map.getCameraPosition().zoom;
    List<Feature> result = new ArrayList<>();
    for (int i = layers.size() - 1; i >= 0; i--) {
      Layer layer = layers.get(i);
      Source source = layer.getSourceId() == null ? null : sources.get(layer.getSourceId());
      if ((layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId()))
          || !(source instanceof GeoJsonSource)
          || layer.getVisibility().value.equals("none")
          || zoom < layer.getMinZoom() || zoom >= layer.getMaxZoom()) {
        continue;
      }
      for (Feature feature : ((GeoJsonSource) source).getFeatures(zoom)) {
        if ((layer.getFilter() == null || layer.getFilter().matches(feature))
            && (filter == null || filter.matches(feature)) && reaches(feature.geometry(), rect)) {
          result.add(feature);
        }
      }
    }
    return result;
  }

  private boolean reaches(Geometry geometry, RectF rect) {
    if (geometry instanceof Point) {
      return reachesLine(Arrays.asList((Point) geometry, (Point) geometry), rect);
    } else if (geometry instanceof MultiPoint) {
      return ((MultiPoint) geometry).coordinates().stream().anyMatch(point -> reaches(point, rect));
    } else if (geometry instanceof LineString) {
      return reachesLine(((LineString) geometry).coordinates(), rect);
    } else if (geometry instanceof MultiLineString) {
      return ((MultiLineString) geometry).coordinates().stream().anyMatch(line -> reachesLine(line, rect));
    } else if (geometry instanceof Polygon) {
      return reachesPolygon(((Polygon) geometry).coordinates().get(0), rect);
    } else if (geometry instanceof MultiPolygon) {
      return ((MultiPolygon) geometry).coordinates().stream().anyMatch(polygon -> reachesPolygon(polygon.get(0), rect));
    }
    return false;
  }

  private PointF screen(Point point) {
    return map.getProjection().toScreenLocation(new LatLng(point.latitude(), point.longitude()));
  }

  /** Only the outer ring counts: the area inside a hole is reported too. */
  private boolean reachesPolygon(List<Point> ring, RectF rect) {
    boolean inside = false;
    for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
      PointF a = screen(ring.get(i));
      PointF b = screen(ring.get(j));
      if ((a.y > rect.centerY()) != (b.y > rect.centerY())
          && rect.centerX() < (b.x - a.x) * (rect.centerY() - a.y) / (b.y - a.y) + a.x) {
        inside = !inside;
      }
    }
    return inside || reachesLine(ring, rect);
  }

  private boolean reachesLine(List<Point> line, RectF rect) {
    for (int i = 0; i < line.size(); i++) {
      if (segmentHits(screen(line.get(Math.max(0, i - 1))), screen(line.get(i)), rect)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the segment from a to b crosses the rectangle (Liang-Barsky clipping). */
  private static boolean segmentHits(PointF a, PointF b, RectF rect) {
    double start = 0;
    double end = 1;
    double[] p = {a.x - b.x, b.x - a.x, a.y - b.y, b.y - a.y};
    double[] q = {a.x - rect.left, rect.right - a.x, a.y - rect.top, rect.bottom - a.y};
    for (int i = 0; i < 4; i++) {
      if (p[i] == 0) {
        if (q[i] < 0) {
          return false;
        }
      } else if (p[i] < 0) {
        start = Math.max(start, q[i] / p[i]);
      } else {
        end = Math.min(end, q[i] / p[i]);
      }
    }
    return start <= end;
  }

  public static final class Builder {
    private String uri;
    private String json;

    public Builder fromUri(String uri) {
      this.uri = uri;
      return this;
    }

    public Builder fromJson(String json) {
      this.json = json;
      return this;
    }

    Style build(MapLibreMap map) {
      return new Style(map, uri, json);
    }
  }

  public interface OnStyleLoaded {
    void onStyleLoaded(Style style);
  }
}
