/*
 * Splits GeoJSON text into a reusable frame, a list with one serialized string per feature, and a
 * map from feature id to that feature's first position. The frame is a head that runs up to the
 * features array's '[' and a tail that runs from its ']'. With these pieces, single features can
 * be swapped and the whole text rebuilt without parsing it again. parse first runs the
 * hand-written Scanner over the raw characters, which keeps the meta text exactly as written.
 * Whenever the Scanner gives up, parseTree builds the same pieces from a Gson tree. replace edits
 * the list through indexById, and toJson joins head, comma-separated features and tail.
 */
package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a GeoJSON {@code FeatureCollection} into its meta (everything outside {@code features})
 * and the serialized individual feature objects.
 */
final class FeatureCollectionText {

  /** Thrown internally to abort a scan that turned out not to be plain JSON. */
  private static final class Unexpected extends RuntimeException {
    Unexpected() {
      // The RuntimeException constructor with suppression and the writable stack trace turned off
      // makes each throw cheap, since the scanner throws this as ordinary control flow.
      super(null, null, false, false);
    }
  }

  /**
   * Ends with the features array's '['; whitespace after that bracket is not kept.
   */
  @NonNull private final String head;
  /**
   * Starts at the features array's ']', so any keys that follow features stay in their place.
   */
  @NonNull private final String tail;
  @NonNull private final List<String> features;
  /**
   * Keyed by the id's text, so a numeric id 7 and a string id "7" share one key; only the first
   * feature with a given id is recorded.
   */
  @NonNull private final Map<String, Integer> indexById;

  private FeatureCollectionText(
      @NonNull String head,
      @NonNull String tail,
      @NonNull List<String> features,
      @NonNull Map<String, Integer> indexById) {
    this.head = head;
    this.tail = tail;
    this.features = features;
    this.indexById = indexById;
  }

  /**
   * Tries a single scan that slices the feature objects out of the original string without
   * building a tree. Anything it rejects falls back to parsing the tree, which also accepts a bare
   * feature.
   */
  @Nullable
  static FeatureCollectionText parse(@NonNull String json) {
    FeatureCollectionText text = new Scanner(json).collection();
    // A null from the scanner means the scanner declined the input, not that it is invalid; Gson
    // then decides, and its syntax errors propagate from here.
    return text != null ? text : parseTree(json);
  }

  @Nullable
  private static FeatureCollectionText parseTree(@NonNull String geoJson) {
    JsonElement root = JsonParser.parseString(geoJson);
    if (!root.isJsonObject()) {
      return null;
    }
    JsonObject object = root.getAsJsonObject();
    JsonElement type = object.get("type");
    String typeString = type != null && type.isJsonPrimitive() ? type.getAsString() : null;
    // A bare Feature becomes a one-element collection whose only meta key is type.
    if ("Feature".equals(typeString)) {
      JsonArray wrapped = new JsonArray();
      wrapped.add(object);
      object = new JsonObject();
      object.addProperty("type", "FeatureCollection");
      object.add("features", wrapped);
    } else if (!"FeatureCollection".equals(typeString)
        || !object.has("features")
        || !object.get("features").isJsonArray()) {
      return null;
    }

    JsonArray array = object.getAsJsonArray("features");
    List<String> features = new ArrayList<>(array.size());
    Map<String, Integer> indexById = new HashMap<>();
    for (int i = 0; i < array.size(); i++) {
      JsonElement feature = array.get(i);
      features.add(feature.toString());
      String key = idKey(feature);
      if (key != null && !indexById.containsKey(key)) {
        indexById.put(key, i);
      }
    }

    JsonObject meta = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
      if (!"features".equals(entry.getKey())) {
        meta.add(entry.getKey(), entry.getValue());
      }
    }
    String metaJson = meta.toString();
    // Example: meta {"type":"FeatureCollection","bbox":[0,0,1,1]} drops its closing brace and
    // gains ,"features":[ with tail ]}. Unlike the scanner, this moves features after every other
    // key. The comma is left out when meta has no keys.
    String head =
        metaJson.substring(0, metaJson.length() - 1) + (meta.entrySet().isEmpty() ? "" : ",") + "\"features\":[";
    return new FeatureCollectionText(head, "]}", features, indexById);
  }

  @Nullable
  private static String idKey(@Nullable JsonElement feature) {
    if (feature == null || !feature.isJsonObject()) {
      return null;
    }
    JsonElement id = feature.getAsJsonObject().get("id");
    return id != null && id.isJsonPrimitive() ? id.getAsString() : null;
  }

  /** Replaces a feature in place. Returns false when no existing feature carries the same id. */
  boolean replace(@NonNull JsonElement feature) {
    String key = idKey(feature);
    // Features with no primitive id, or with an id absent from the original collection, are not
    // added; the caller gets false.
    Integer index = key != null ? indexById.get(key) : null;
    if (index == null) {
      return false;
    }
    features.set(index, feature.toString());
    return true;
  }

  @NonNull
  String toJson() {
    // Capacity allows one separator per feature, one more than the n-1 commas used, so the builder
    // never grows. Example: head 40, tail 2 and features of 10 and 12 chars give 40+2+2+22 = 66
    // for a 65-char result.
    int length = head.length() + tail.length() + features.size();
    for (String feature : features) {
      length += feature.length();
    }
    StringBuilder out = new StringBuilder(length);
    out.append(head);
    for (int i = 0; i < features.size(); i++) {
      if (i > 0) {
        out.append(',');
      }
      out.append(features.get(i));
    }
    return out.append(tail).toString();
  }

  /**
   * Single-pass scanner over a JSON feature collection. Returns null for any construct that
   * requires the general parser.
   */
  private static final class Scanner {
    private final String json;
    private final char[] chars;
    private int pos;

    Scanner(String json) {
      this.json = json;
      this.chars = json.toCharArray();
    }

    @Nullable
    FeatureCollectionText collection() {
      try {
        expect('{');
        if (consume('}')) {
          return null;
        }
        String type = null;
        List<String> features = null;
        Map<String, Integer> indexById = null;
        int head = -1;
        int tail = -1;
        do {
          String key = string();
          expect(':');
          if ("type".equals(key)) {
            skipWhitespace();
            // A non-string type is skipped and leaves type null, which fails the final check; a
            // later type key overwrites an earlier one.
            type = chars[pos] == '"' ? string() : null;
            if (type == null) {
              skipValue();
            }
          } else if ("features".equals(key)) {
            if (features != null) {
              return null; // duplicate key; let the tree parser resolve it
            }
            expect('[');
            head = pos;
            features = new ArrayList<>();
            indexById = new HashMap<>();
            if (!consume(']')) {
              do {
                skipWhitespace();
                // The slice starts after whitespace and ends right after the element, so spacing
                // around commas is dropped and toJson writes single commas instead.
                int start = pos;
                String id = featureId();
                features.add(json.substring(start, pos));
                if (id != null && !indexById.containsKey(id)) {
                  indexById.put(id, features.size() - 1);
                }
              } while (consume(','));
              expect(']');
            }
            tail = pos - 1; // the ']' itself stays in the output tail
          } else {
            skipValue();
          }
        } while (consume(','));
        expect('}');
        skipWhitespace();
        // Requiring pos at the end rejects trailing text; type may appear before or after features
        // because both are only checked here.
        return pos == chars.length && "FeatureCollection".equals(type) && features != null
            ? new FeatureCollectionText(
                json.substring(0, head), json.substring(tail), features, indexById)
            : null;
      } catch (Unexpected | IndexOutOfBoundsException | NumberFormatException e) {
        return null;
      }
    }

    @Nullable
    private String featureId() {
      skipWhitespace();
      if (chars[pos] != '{') {
        skipValue();
        return null;
      }
      pos++;
      if (consume('}')) {
        return null;
      }
      String id = null;
      do {
        String key = string();
        expect(':');
        if ("id".equals(key)) {
          id = primitiveText();
        } else {
          skipValue();
        }
      } while (consume(','));
      expect('}');
      return id;
    }

    /** Only string/number/literal ids are unambiguous; containers are skipped and ignored. */
    @Nullable
    private String primitiveText() {
      skipWhitespace();
      char c = chars[pos];
      if (c == '"') {
        return string();
      } else if (c == '{' || c == '[') {
        skipValue();
        return null;
      }
      String literal = literal();
      return "null".equals(literal) ? null : literal;
    }

    private void skipValue() {
      skipWhitespace();
      char c = chars[pos];
      if (c == '"') {
        skipString();
      } else if (c == '{' || c == '[') {
        for (int depth = 0; ; ) {
          switch (chars[pos++]) {
            case '"':
              // Steps back onto the quote because skipString begins by stepping over the opening
              // quote.
              pos--;
              skipString();
              break;
            case '{':
            case '[':
              depth++;
              break;
            case '}':
            case ']':
              if (--depth <= 0) {
                return;
              }
              break;
            default:
              break;
          }
        }
      } else {
        literal();
      }
    }

    private static boolean isDelimiter(char c) {
      return c == ',' || c == ']' || c == '}' || c == ':' || c == '"' || c == '[' || c == '{'
          || c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private String literal() {
      int start = pos;
      while (pos < chars.length && !isDelimiter(chars[pos])) {
        pos++;
      }
      if (pos == start) {
        throw new Unexpected(); // no progress; let the tree parser deal with it
      }
      return json.substring(start, pos);
    }

    @NonNull
    private String string() {
      skipWhitespace();
      if (chars[pos] != '"') {
        throw new Unexpected();
      }
      int start = ++pos;
      StringBuilder decoded = null;
      // A string with no closing quote runs past the array end, and collection catches that.
      while (chars[pos] != '"') {
        if (chars[pos] == '\\') {
          // Strings without escapes come back as a plain substring; the builder is made only at
          // the first backslash, seeded with the text read so far.
          if (decoded == null) {
            decoded = new StringBuilder(json.substring(start, pos));
          }
          switch (chars[pos + 1]) {
            case '"':
            case '\\':
            case '/':
              decoded.append(chars[pos + 1]);
              break;
            case 'b':
              decoded.append('\b');
              break;
            case 't':
              decoded.append('\t');
              break;
            case 'n':
              decoded.append('\n');
              break;
            case 'f':
              decoded.append('\f');
              break;
            case 'r':
              decoded.append('\r');
              break;
            case 'u':
              decoded.append((char) Integer.parseInt(json.substring(pos + 2, pos + 6), 16));
              pos += 4;
              break;
            default:
              throw new Unexpected();
          }
          pos += 2;
        } else {
          if (decoded != null) {
            decoded.append(chars[pos]);
          }
          pos++;
        }
      }
      String result = decoded == null ? json.substring(start, pos) : decoded.toString();
      pos++;
      return result;
    }

    /** Skipped strings are not decoded, so escapes only need to be stepped over. */
    private void skipString() {
      for (pos++; ; pos++) {
        if (chars[pos] == '"') {
          pos++;
          return;
        } else if (chars[pos] == '\\') {
          // Skips the escaped character so an escaped quote does not end the string.
          pos++;
        }
      }
    }

    private void skipWhitespace() {
      while (pos < chars.length) {
        char c = chars[pos];
        if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
          return;
        }
        pos++;
      }
    }

    private boolean consume(char expected) {
      skipWhitespace();
      if (pos < chars.length && chars[pos] == expected) {
        pos++;
        return true;
      }
      return false;
    }

    private void expect(char expected) {
      if (!consume(expected)) {
        throw new Unexpected();
      }
    }
  }
}
