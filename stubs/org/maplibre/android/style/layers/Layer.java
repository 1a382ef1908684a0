// Stand-in for the map renderer's style layer, of any type: id, source, filter, zoom range and
// properties. A property that belongs to another type of layer, or a number property given
// something else, is refused, as the renderer would.
package org.maplibre.android.style.layers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;

/**
 * One concrete class keyed by a type string, where MapLibre has a subclass per layer type, such as
 * SymbolLayer or LineLayer.
 */
public class Layer {
  private static final Gson GSON = new Gson();

  private final String type;
  private final String id;
  private final String sourceId;
  private final Map<String, Object> properties = new LinkedHashMap<>();
  private String sourceLayer;
  private Expression filter;
  private float minZoom = 0;
  private float maxZoom = 24;
  private Style style;

  public Layer(String type, String id, String sourceId) {
    this.type = type;
    this.id = id;
    this.sourceId = sourceId;
  }

  public String getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getSourceLayer() {
    return sourceLayer;
  }

  public void setSourceLayer(String sourceLayer) {
    this.sourceLayer = sourceLayer;
  }

  public void attach(Style style) {
    this.style = style;
  }

  /** Applies each value; the first one refused throws and leaves the rest unapplied. */
  public void setProperties(PropertyValue<?>... values) {
    for (PropertyValue<?> value : values) {
      String prefix = type.equals("symbol") ? "" : type + "-";
      boolean known = value.name.equals("visibility") || value.name.startsWith(prefix)
          && (!type.equals("symbol") || value.name.matches("(icon|text|symbol)-.*"));
      if (!known) {
        throw new IllegalArgumentException(
            "Error setting property: " + value.name + " is not a property of a " + type + " layer.");
      }
      boolean number = value.name.matches(".*-(opacity|width|radius|size|blur|intensity)");
      if (number && !(value.value instanceof Number) && !value.isExpression()) {
        throw new IllegalArgumentException(
            "Error setting property: " + value.name + " expected a number but found " + value.value + ".");
      }
      properties.put(value.name, value.value);
      if (value.name.equals("icon-image") && value.value instanceof String && style != null) {
        style.requireImage((String) value.value);
      }
    }
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  /** "visible" or "none". */
  public PropertyValue<String> getVisibility() {
    Object visibility = properties.get("visibility");
    return new PropertyValue<>("visibility", visibility == null ? "visible" : visibility.toString());
  }

  public Expression getFilter() {
    return filter;
  }

  public void setFilter(Expression filter) {
    this.filter = filter;
  }

  public float getMinZoom() {
    return minZoom;
  }

  public float getMaxZoom() {
    return maxZoom;
  }

  public void setMinZoom(float minZoom) {
    this.minZoom = minZoom;
  }

  public void setMaxZoom(float maxZoom) {
    this.maxZoom = maxZoom;
  }

  /** The layer as a style's layer object, with layout and paint properties apart. */
  public JsonObject toJson() {
    JsonObject json = new JsonObject();
    json.addProperty("id", id);
    json.addProperty("type", type);
    if (sourceId != null) {
      json.addProperty("source", sourceId);
    }
    if (sourceLayer != null) {
      json.addProperty("source-layer", sourceLayer);
    }
    json.addProperty("minzoom", minZoom);
    json.addProperty("maxzoom", maxZoom);
    if (filter != null) {
      json.add("filter", GSON.toJsonTree(filter.toArray()));
    }
    JsonObject layout = new JsonObject();
    JsonObject paint = new JsonObject();
    for (Map.Entry<String, Object> entry : properties.entrySet()) {
      String name = entry.getKey();
      // Only visibility and symbol properties can land in layout here, so layout properties of
      // other layer types, such as line-cap and line-join, which the style spec places under
      // layout, are written under paint.
      boolean isLayout = name.equals("visibility") || name.matches("(icon|text|symbol)-.*")
          && !name.matches(".*-(color|opacity|halo-.*|translate.*)");
      Object value = entry.getValue() instanceof Expression
          ? ((Expression) entry.getValue()).toArray() : entry.getValue();
      JsonElement element = GSON.toJsonTree(value);
      (isLayout ? layout : paint).add(name, element);
    }
    json.add("layout", layout);
    json.add("paint", paint);
    return json;
  }
}
