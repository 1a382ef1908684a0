// Stand-in for the map renderer's style expression: an operator and its arguments. It evaluates the
// few operators a filter needs against a feature; any other operator is refused.
package org.maplibre.android.style.expressions;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.maplibre.geojson.Feature;

public class Expression {
  private final String operator;
  private final Object[] arguments;

  public Expression(String operator, Object... arguments) {
    this.operator = operator;
    this.arguments = arguments;
  }

  public Object[] toArray() {
    Object[] array = new Object[arguments.length + 1];
    array[0] = operator;
    System.arraycopy(arguments, 0, array, 1, arguments.length);
    return array;
  }

  /** The expression as JSON text. */
  @Override
  public String toString() {
    return new GsonBuilder().disableHtmlEscaping().create().toJson(toArray());
  }

  /** Whether the feature passes this expression used as a filter. */
  public boolean matches(Feature feature) {
    // MapLibre's own Expression evaluates nothing in Java, because the renderer applies filters
    // natively; here matching runs in this class.
    return Boolean.TRUE.equals(evaluate(toArray(), feature));
  }

  private static Object evaluate(Object value, Feature feature) {
    if (!(value instanceof Object[])) {
      return value instanceof Integer || value instanceof Long ? ((Number) value).doubleValue() : value;
    }
    Object[] array = (Object[]) value;
    String op = (String) array[0];
    List<Object> args = new ArrayList<>();
    if (!op.equals("literal")) {
      for (int i = 1; i < array.length; i++) {
        args.add(evaluate(array[i], feature));
      }
    }
    switch (op) {
      case "literal":
        return array[1];
      case "get":
        return property(feature, (String) args.get(0));
      case "has":
        JsonObject properties = feature.properties();
        return properties != null && properties.has((String) args.get(0));
      case "id":
        return feature.id();
      case "geometry-type":
        return feature.geometry() == null ? null : feature.geometry().type();
      case "==":
        // Unlike the style spec, where values of different types are never equal, a number here
        // equals its text, so 1 matches "1".
        return same(args.get(0), args.get(1));
      case "!=":
        return !same(args.get(0), args.get(1));
      case "<":
        return compare(args) < 0;
      case "<=":
        return compare(args) <= 0;
      case ">":
        return compare(args) > 0;
      case ">=":
        return compare(args) >= 0;
      case "!":
        return !Boolean.TRUE.equals(args.get(0));
      case "all":
        return args.stream().allMatch(Boolean.TRUE::equals);
      case "any":
        return args.stream().anyMatch(Boolean.TRUE::equals);
      case "in":
        Object haystack = args.get(1);
        return haystack instanceof Object[]
            ? Arrays.stream((Object[]) haystack).anyMatch(item -> same(args.get(0), item))
            : String.valueOf(haystack).contains(String.valueOf(args.get(0)));
      default:
        // Many operators the renderer accepts land here and throw, though only when matches runs,
        // not when the expression is built.
        throw new IllegalArgumentException("Unknown expression \"" + op + "\".");
    }
  }

  private static Object property(Feature feature, String name) {
    JsonObject properties = feature.properties();
    JsonElement element = properties == null ? null : properties.get(name);
    if (element == null || !element.isJsonPrimitive()) {
      return null;
    }
    if (element.getAsJsonPrimitive().isNumber()) {
      return element.getAsDouble();
    }
    return element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : element.getAsString();
  }

  /** Ids are text here, so a number and the text of that number count as the same. */
  private static boolean same(Object a, Object b) {
    Double x = number(a);
    Double y = number(b);
    return Objects.equals(a, b) || (x != null && x.equals(y));
  }

  private static Double number(Object value) {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    try {
      return value instanceof String ? Double.valueOf((String) value) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private static int compare(List<Object> args) {
    Object a = args.get(0);
    Object b = args.get(1);
    if (a == null || b == null) {
      return a == b ? 0 : -1;
    }
    return a instanceof Number && b instanceof Number
        ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
        : a.toString().compareTo(b.toString());
  }
}
