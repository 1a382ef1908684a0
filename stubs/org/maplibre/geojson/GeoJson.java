// Small replacement of the outside GeoJSON library, reading and writing GeoJSON with gson.
package org.maplibre.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Reading and writing of the GeoJSON types. */
final class GeoJson {

  private GeoJson() {}

  static JsonObject parse(String json, String type) {
    return typed(JsonParser.parseString(json), type);
  }

  /** The element as an object of the given "type". */
  private static JsonObject typed(JsonElement element, String type) {
    if (!element.isJsonObject() || !type.equals(get(element.getAsJsonObject(), "type"))) {
      throw new JsonParseException("Not a GeoJSON " + type);
    }
    return element.getAsJsonObject();
  }

  /** A member, or null when absent or JSON null. */
  private static JsonElement member(JsonObject object, String name) {
    JsonElement value = object.get(name);
    return value == null || value.isJsonNull() ? null : value;
  }

  /** A member as text; a number keeps its JSON text, so 42 gives "42". */
  private static String get(JsonObject object, String name) {
    JsonElement value = member(object, name);
    return value == null ? null : value.getAsJsonPrimitive().getAsString();
  }

  private static <T> List<T> list(JsonElement array, Function<JsonElement, T> read) {
    List<T> result = new ArrayList<>();
    array.getAsJsonArray().forEach(item -> result.add(read.apply(item)));
    return result;
  }

  static List<Feature> features(JsonObject collection) {
    return list(collection.get("features"), item -> feature(typed(item, "Feature")));
  }

  static Feature feature(JsonObject object) {
    JsonElement geometry = member(object, "geometry");
    // A missing or null properties member stays null here, while the GeoJSON library's
    // Feature.fromJson gives an empty object.
    JsonElement properties = member(object, "properties");
    JsonElement bbox = member(object, "bbox");
    return Feature.fromGeometry(geometry == null ? null : geometry(geometry.getAsJsonObject()),
        properties == null ? null : properties.getAsJsonObject(), get(object, "id"),
        bbox == null ? null : bbox(bbox.getAsJsonArray()));
  }

  private static Geometry geometry(JsonObject object) {
    String type = String.valueOf(get(object, "type"));
    JsonElement array = object.get("coordinates");
    return switch (type) {
      case "Point" -> point(array);
      case "MultiPoint" -> MultiPoint.fromLngLats(points(array));
      case "LineString" -> LineString.fromLngLats(points(array));
      case "MultiLineString" -> MultiLineString.fromLngLats(lines(array));
      case "Polygon" -> Polygon.fromLngLats(lines(array));
      case "MultiPolygon" -> MultiPolygon.fromLngLats(list(array, GeoJson::lines));
      case "GeometryCollection" -> GeometryCollection.fromGeometries(
          list(object.get("geometries"), item -> geometry(item.getAsJsonObject())));
      default -> throw new JsonParseException("Unknown geometry type " + type);
    };
  }

  /** A position [longitude, latitude, ...]; an altitude is ignored. */
  private static Point point(JsonElement position) {
    JsonArray array = position.getAsJsonArray();
    // The GeoJSON library keeps a third number as the point's altitude and writes it back out;
    // here a round trip loses it.
    return Point.fromLngLat(array.get(0).getAsDouble(), array.get(1).getAsDouble());
  }

  private static List<Point> points(JsonElement array) {
    return list(array, GeoJson::point);
  }

  private static List<List<Point>> lines(JsonElement array) {
    return list(array, GeoJson::points);
  }

  /** A bbox [west, south, east, north], or with altitudes after south and north (ignored). */
  private static BoundingBox bbox(JsonArray array) {
    int half = array.size() / 2;
    // The library's BoundingBox keeps those altitudes on its corner points; this one holds four
    // numbers, so the altitudes are not written back.
    return BoundingBox.fromLngLats(array.get(0).getAsDouble(), array.get(1).getAsDouble(),
        array.get(half).getAsDouble(), array.get(half + 1).getAsDouble());
  }

  // A tree's toString() is its JSON text, with nulls and without HTML escaping.

  static JsonObject tree(FeatureCollection collection) {
    JsonObject object = new JsonObject();
    object.addProperty("type", "FeatureCollection");
    JsonArray features = new JsonArray();
    collection.features().forEach(feature -> features.add(tree(feature)));
    object.add("features", features);
    return object;
  }

  static JsonObject tree(Feature feature) {
    JsonObject object = new JsonObject();
    object.addProperty("type", "Feature");
    if (feature.id() != null) {
      object.addProperty("id", feature.id());
    }
    BoundingBox box = feature.bbox();
    if (box != null) {
      object.add("bbox", array(List.of(box.west(), box.south(), box.east(), box.north())));
    }
    Geometry geometry = feature.geometry();
    object.add("geometry", geometry == null ? JsonNull.INSTANCE : tree(geometry));
    // The live properties object is written, so later removals show up.
    JsonObject properties = feature.properties();
    object.add("properties", properties == null ? new JsonObject() : properties);
    return object;
  }

  static JsonObject tree(Geometry geometry) {
    JsonObject object = new JsonObject();
    object.addProperty("type", geometry.type());
    if (geometry instanceof GeometryCollection) {
      JsonArray geometries = new JsonArray();
      ((GeometryCollection) geometry).geometries().forEach(item -> geometries.add(tree(item)));
      object.add("geometries", geometries);
    } else {
      object.add("coordinates", array(coordinates(geometry)));
    }
    return object;
  }

  private static Object coordinates(Geometry g) {
    return g instanceof Point p ? p.coordinates()
        : g instanceof MultiPoint m ? m.coordinates()
        : g instanceof LineString l ? l.coordinates()
        : g instanceof MultiLineString ml ? ml.coordinates()
        : g instanceof Polygon pg ? pg.coordinates()
        : ((MultiPolygon) g).coordinates();
  }

  /** Numbers, points ([longitude, latitude]) and nested lists of them as JSON. */
  private static JsonElement array(Object value) {
    if (value instanceof Number) {
      return new JsonPrimitive((Number) value);
    }
    JsonArray array = new JsonArray();
    List<?> items = value instanceof Point ? ((Point) value).coordinates() : (List<?>) value;
    items.forEach(item -> array.add(array(item)));
    return array;
  }
}
