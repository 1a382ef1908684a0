package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.maplibre.geojson.Feature;

/**
 * Serializes a feature to GeoJSON text. Ids that look like plain numbers are written as JSON
 * numbers unless the feature's properties mark the id as a string.
 */
final class FeatureJson {

  /** Property marking a string id; stripped before serializing. */
  static final String STRING_ID_MARKER = "maplibre_gl:string_id";

  private static final Pattern INTEGER_ID = Pattern.compile("-?(0|[1-9][0-9]*)");
  private static final Pattern DECIMAL_ID = Pattern.compile("-?(0|[1-9][0-9]*)\\.[0-9]+");

  private FeatureJson() {}

  @NonNull
  static List<String> of(@Nullable List<Feature> features) {
    List<String> result = new ArrayList<>();
    if (features != null) {
      for (Feature feature : features) {
        result.add(of(feature));
      }
    }
    return result;
  }

  @NonNull
  static String of(@NonNull Feature feature) {
    String id = feature.id();
    JsonObject properties = feature.properties();
    // The marker is removed even when the feature has no id.
    boolean markedString = properties != null && properties.remove(STRING_ID_MARKER) != null;
    if (id == null) {
      return feature.toJson();
    }
    String textId = markedString ? null : number(id);
    // A non-numeric id, or any id marked as a string, is left for toJson to write as a string. An
    // empty id falls through and is dropped from the output.
    if (textId == null && !id.isEmpty()) {
      return feature.toJson();
    }
    String withoutId = Feature.fromGeometry(
            feature.geometry(), properties, null, feature.bbox())
        .toJson();
    // withoutId starts with '{', so the id is spliced in as the first member, for example
    // {"id":42,"type":"Feature",...}.
    return textId == null ? withoutId : "{\"id\":" + textId + "," + withoutId.substring(1);
  }

  /**
   * The feature's id as {@link #of(Feature)} writes it: a Long or Double where it writes a number,
   * null where it drops the id, else the text. The marker is left in the properties.
   */
  @Nullable
  static Object id(@NonNull Feature feature) {
    String id = feature.id();
    JsonObject properties = feature.properties();
    if (id == null || id.isEmpty()) {
      return null;
    }
    String textId = properties != null && properties.has(STRING_ID_MARKER) ? null : number(id);
    if (textId == null) {
      return id;
    } else if (INTEGER_ID.matcher(id).matches()) {
      return Long.parseLong(textId);
    }
    return Double.parseDouble(textId);
  }

  /**
   * Returns the id as canonical number text, or null when it is not a plain integer fitting a
   * long or a decimal with a finite double value.
   */
  @Nullable
  private static String number(@NonNull String id) {
    if (INTEGER_ID.matcher(id).matches()) {
      try {
        // Parsing and reprinting normalizes the text, so "-0" becomes "0". An integer too large
        // for a long throws here and stays a string.
        return Long.toString(Long.parseLong(id));
      } catch (NumberFormatException e) {
        return null;
      }
    } else if (DECIMAL_ID.matcher(id).matches()) {
      double value = Double.parseDouble(id);
      // Double.toString normalizes the text, so "1.50" becomes "1.5". Digits too large for a
      // double become infinite and stay a string.
      return Double.isInfinite(value) ? null : Double.toString(value);
    }
    return null;
  }
}
