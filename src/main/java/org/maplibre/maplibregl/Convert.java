/*
 * Casts loosely typed channel values to primitives, lists, maps and strings, and converts between
 * logical and device pixels. It also builds MapLibre camera updates that scroll, zoom about a
 * screen point, and fit bounds with padding. Camera math passes through the map projection between
 * screen points and coordinates, while offset shifts a target in Web Mercator world pixels. JSON
 * elements become nested Object arrays, maps and scalars that form literal style expressions.
 */
package org.maplibre.maplibregl;

import android.graphics.PointF;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Projection;
import org.maplibre.android.style.expressions.Expression;

/**
 * Conversions between Android types and Pigeon types.
 */
class Convert {
  /**
   * An unboxing cast; a null or non-Boolean argument throws.
   */
  static boolean toBoolean(Object o) {
    return (boolean) o;
  }

  static CameraUpdate scrollBy(MapLibreMap map, double deltaX, double deltaY, float density) {
    final Projection projection = map.getProjection();
    // The new target is the coordinate under the current target's screen point, moved by the delta
    // in device pixels.
    final PointF position = projection.toScreenLocation(map.getCameraPosition().target);
    position.offset(toFractionalPixels(deltaX, density), toFractionalPixels(deltaY, density));

    final LatLng nextTarget = projection.fromScreenLocation(position);

    return CameraUpdateFactory.newLatLng(nextTarget);
  }

  /**
   * Creates a camera update that zooms the map by {@code amount} around the screen point (x, y).
   * X is positive to the right, and Y is positive down.
   */
  static CameraUpdate zoomBy(
      MapLibreMap map,
      double amount,
      double x,
      double y,
      float density
  ) {
    final float xPixels = toFractionalPixels(x, density);
    final float yPixels = toFractionalPixels(y, density);

    final Projection projection = map.getProjection();
    final CameraPosition orig = map.getCameraPosition();

    final PointF scrolledPoint = projection.toScreenLocation(orig.target);
    // Move the target toward the focus point so the zoom stays centred on that location
    final float scale = (float) Math.pow(2, -amount);
    // Example: amount 1 gives a scale of 0.5, so a target 100 px right of the focus ends up 50 px
    // right of it. Once the zoom doubles screen distances, the focus stays fixed.
    scrolledPoint.x = xPixels + (scrolledPoint.x - xPixels) * scale;
    scrolledPoint.y = yPixels + (scrolledPoint.y - yPixels) * scale;

    // Starts from the current camera so that fields other than target and zoom carry over.
    return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(orig)
        .target(projection.fromScreenLocation(scrolledPoint))
        .zoom(orig.zoom + amount)
        .build());
  }

  static CameraUpdate toBoundsCameraUpdate(
      MapLibreMap map,
      LatLngBounds position,
      double left,
      double top,
      double right,
      double bottom,
      float density
  ) {
    final double[] cameraPadding = map.getCameraPosition().padding;
    final double[] paddingValues = {left, top, right, bottom};
    final int[] padding = new int[4];
    for (int i = 0; i < paddingValues.length; i++) {
      // Existing camera padding is added to a side only when the padding has exactly four entries.
      // Each side is the logical inset times density plus that padding, truncated. Example: left
      // 10 at density 2 with a camera inset of 5 gives 25.
      final double inset = cameraPadding != null && cameraPadding.length == 4 ? cameraPadding[i] : 0;
      padding[i] = (int) (paddingValues[i] * density + inset);
    }

    final CameraPosition cameraPosition = map.getCameraForLatLngBounds(position, padding);

    // When the map can fit the bounds, the fitted target is shifted by half of right minus left
    // and half of bottom minus top, passed to offset as x and y. Example: left 0 and right 100
    // give x = 50.
    if (cameraPosition != null && cameraPosition.target != null) {
      final double northPaddingAdjustment = (right - left) / 2.0;
      final double eastPaddingAdjustment = (bottom - top) / 2.0;

      final LatLng target =
          offset(
              cameraPosition.target,
              cameraPosition.zoom,
              cameraPosition.bearing,
              northPaddingAdjustment,
              eastPaddingAdjustment);

      final CameraPosition adjustedPosition =
          new CameraPosition.Builder()
              .target(target)
              .zoom(cameraPosition.zoom)
              .bearing(cameraPosition.bearing)
              .tilt(cameraPosition.tilt)
              .build();

      return CameraUpdateFactory.newCameraPosition(adjustedPosition);
    } else {
      // Without a fitted camera, the plain bounds update is used, with insets scaled to device
      // pixels and the existing camera padding left out.
      return CameraUpdateFactory.newLatLngBounds(position, (int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
    }
  }

  /**
   * Moves latLng by (x, y) world pixels at the given zoom after rotating the vector by bearing.
   * The world is 512 pixels wide at zoom 0 and doubles with each zoom level.
   */
  static LatLng offset(LatLng latLng, double zoom, double bearing, double x, double y) {
    final double scale = Math.pow(2, zoom);
    final double worldSize = scale * 512.0;

    final double dX = x * Math.cos(Math.toRadians(bearing)) - y * Math.sin(Math.toRadians(bearing));
    final double dY = x * Math.sin(Math.toRadians(bearing)) + y * Math.cos(Math.toRadians(bearing));

    final double siny = Math.sin(Math.toRadians(latLng.getLatitude()));
    // Mercator projection: longitude maps linearly and latitude through the log term, both scaled
    // to worldSize. The lines below invert it, using atan(sinh) for latitude.
    final double worldX = (latLng.getLongitude() + 180) / 360 * worldSize + dX;
    final double worldY = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * worldSize + dY;

    // Example: a worldX of 1.1 × worldSize gives 396. The wrap turns that into 36, and subtracting
    // 180 returns -144.
    final double lng = worldX / worldSize * 360.0;
    final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));

    // wrap
    final double finalLng = (lng % 360.0 + 360.0) % 360.0;

    return new LatLng(lat, finalLng - 180.0);
  }

  static double toDouble(Object o) {
    return ((Number) o).doubleValue();
  }

  static float toFloat(Object o) {
    return ((Number) o).floatValue();
  }

  static int toInt(Object o) {
    return ((Number) o).intValue();
  }

  static int toIntExact(long value) {
    int result = (int) value;
    // The cast keeps only the low 32 bits, so a mismatch means the value overflowed. Example:
    // 2_147_483_648 becomes -2_147_483_648 and is rejected.
    if (result != value) {
      throw new IllegalArgumentException(value + " does not fit in a 32-bit int.");
    }
    return result;
  }

  static PgCameraPosition toPgCameraPosition(CameraPosition from) {
    if (from == null) {
      return null;
    }

    return new PgCameraPosition(
        from.bearing,
        new PgLatLng(from.target.getLatitude(), from.target.getLongitude()),
        from.tilt,
        from.zoom);
  }

  static List<LatLng> toLatLngList(Object o, boolean tryLngLatFormat) {
    if (o == null) {
      return null;
    }

    final List<?> points = toList(o);
    final List<LatLng> latLngs = new ArrayList<>();

    for (int i = 0; i < points.size(); i++) {
      final List<?> point = toList(points.get(i));

      // With tryLngLatFormat, each point is read as [lng, lat]; otherwise as [lat, lng]. Every
      // point needs at least two numeric entries.
      if (tryLngLatFormat) {
        latLngs.add(new LatLng(toDouble(point.get(1)), toDouble(point.get(0))));
      } else {
        latLngs.add(new LatLng(toDouble(point.get(0)), toDouble(point.get(1))));
      }
    }

    return latLngs;
  }

  static List<?> toList(Object o) {
    return (List<?>) o;
  }

  static Map<?, ?> toMap(Object o) {
    return (Map<?, ?>) o;
  }

  static int toPixels(double logicalPixels, float density) {
    // Truncates toward zero. Example: 1.5 logical px at density 3 gives 4.5, which becomes 4.
    return (int) toFractionalPixels(logicalPixels, density);
  }

  /**
   * A Style Expression built directly from the values of {@code element}.
   */
  static Expression toExactExpression(JsonElement element) {
    // A converted array becomes the expression's array as is; any other value is wrapped as
    // ["literal", value].
    final Object value = jsonToValue(element);
    final Object[] array =
        value instanceof Object[] ? (Object[]) value : new Object[] {"literal", value};
    // The anonymous subclass overrides toArray so that it returns the converted array instead of
    // the base expression's own array.
    return new Expression("literal") {
      @Override
      public Object[] toArray() {
        return array;
      }
    };
  }

  private static Object jsonToValue(JsonElement element) {
    if (element.isJsonArray()) {
      final JsonArray array = element.getAsJsonArray();
      final Object[] result = new Object[array.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = jsonToValue(array.get(i));
      }
      // `within` and `distance` instead take their GeoJSON argument as a string.
      if (result.length == 2 && isGeometryOperator(array.get(0)) && array.get(1).isJsonObject()) {
        // Example: ["within", {"type":"Polygon", …}] becomes ["within", {type: "Polygon", json:
        // the serialized object}].
        result[1] = geoJsonArgument(array.get(0).getAsString(), array.get(1).getAsJsonObject());
      }
      return result;
    } else if (element.isJsonObject()) {
      final Map<String, Object> map = new HashMap<>();
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        map.put(entry.getKey(), jsonToValue(entry.getValue()));
      }
      return map;
    } else if (element.isJsonNull()) {
      return null;
    } else {
      final JsonPrimitive primitive = element.getAsJsonPrimitive();
      if (primitive.isBoolean()) {
        return primitive.getAsBoolean();
      } else if (primitive.isNumber()) {
        // Every JSON number becomes a double, so 3 comes out as 3.0.
        return primitive.getAsDouble();
      } else {
        return primitive.getAsString();
      }
    }
  }

  private static Map<String, Object> geoJsonArgument(String operator, JsonObject geoJson) {
    final Map<String, Object> value = new HashMap<>();
    // Only `within` also gets the GeoJSON type.
    if (operator.equals("within")) {
      final JsonElement type = geoJson.get("type");
      // A missing type key stores a null value instead of leaving the key out.
      value.put("type", type != null ? jsonToValue(type) : null);
    }
    value.put("json", geoJson.toString());
    return value;
  }

  private static boolean isGeometryOperator(JsonElement element) {
    if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
      return false;
    }
    final String name = element.getAsString();
    return name.equals("within") || name.equals("distance");
  }

  static String toString(Object from) {
    return (String) from;
  }

  static float toFractionalPixels(double logicalPixels, float density) {
    // The double is narrowed to float before it is scaled.
    return (float) logicalPixels * density;
  }

  static double toLogicalPixels(float pixels, float density) {
    // The inverse of toFractionalPixels, computed in double.
    return (double) pixels / density;
  }
}
