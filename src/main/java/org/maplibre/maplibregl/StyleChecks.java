/*
 * Provides static checks that screen style input before it reaches MapLibre, along with the error
 * codes and message text used when a check fails. Sources are classified by their runtime class
 * into type strings, and canDraw compares those strings with layer types. Image source specs,
 * expression-shaped values and hex colors are validated separately. Predicates return booleans, or
 * null for valid input, and the message builders only concatenate their arguments. No state is
 * kept, and the class cannot be instantiated.
 */
package org.maplibre.maplibregl;

import java.util.List;
import java.util.Map;

import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.ImageSource;
import org.maplibre.android.style.sources.RasterDemSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.VectorSource;

final class StyleChecks {

    private StyleChecks() {
    }

    /**
     * Constants in upper-case form serve as error codes, while the sentence constants are the
     * message text shown with them.
     */
    static final String INVALID_EXPRESSION = "INVALID_EXPRESSION";
    static final String INVALID_ARGUMENT = "INVALID_ARGUMENT";
    static final String STYLE_NOT_READY = "STYLE_NOT_READY";
    static final String STYLE_NOT_READY_MESSAGE = "Style is null or not fully loaded. Has onStyleLoaded() already been invoked?";
    static final String UNSUPPORTED_SOURCE_TYPE = "UNSUPPORTED_SOURCE_TYPE";
    static final String NON_FINITE_COORDINATES = "Latitude and longitude must be finite numbers.";
    static final String NON_FINITE_CAMERA_VALUES = "Zoom, bearing, tilt, offsets and padding must be finite numbers.";
    static final String NON_FINITE_SCREEN_POINT = "Screen coordinates must be finite numbers.";
    static final String LATITUDE_OUT_OF_RANGE = "Latitude must be within -90 and 90.";
    static final String SOURCE_LAYER_REQUIRED = "SOURCE_LAYER_REQUIRED";

    /**
     * Used when a padding value does not fit into a 32 bit integer.
     */
    static String paddingOutOfRange(long value) {
        return "Padding " + value + " does not fit in 32 bits.";
    }

    /**
     * Either argument being NaN or positive or negative infinity gives false, so isFinite(1.0,
     * Double.NaN) is false.
     */
    static boolean isFinite(double a, double b) {
        return !Double.isNaN(a) && !Double.isInfinite(a) && !Double.isNaN(b) && !Double.isInfinite(b);
    }

    static String unbuildableSource(String sourceId, String type) {
        return "Source '" + sourceId + "' cannot be built from its properties as a '" + type + "' source.";
    }

    static String notGeoJsonSource(String sourceId, String operation, boolean requireClustered) {
        String kind = (requireClustered ? "clustered " : "") + "GeoJSON source";
        return "Source '" + sourceId + "' is not a " + kind + ". " + operation + " only applies to " + kind + "s.";
    }

    static String sourceLayerRequired(String layerId, String sourceId) {
        return "Source '" + sourceId + "' is a vector source, so layer '" + layerId + "' requires a 'sourceLayer'.";
    }

    /**
     * Any source class not listed here, such as a video source, yields null, so callers must
     * handle null before passing the result on.
     */
    static String sourceType(Source source) {
        if (source instanceof GeoJsonSource) {
            return "geojson";
        } else if (source instanceof VectorSource) {
            return "vector";
        } else if (source instanceof RasterDemSource) {
            return "raster-dem";
        } else if (source instanceof RasterSource) {
            return "raster";
        } else if (source instanceof ImageSource) {
            return "image";
        }
        return null;
    }

    /**
     * Layer types not listed, including any unknown name, return true and are not blocked. For the
     * listed layer types, sourceType must be non-null because equals is called on it. For example,
     * canDraw("raster", "vector") is false and canDraw("hillshade", "raster-dem") is true.
     */
    static boolean canDraw(String layerType, String sourceType) {
        switch (layerType) {
            case "symbol":
            case "circle":
            case "heatmap":
            case "fill":
            case "line":
            case "fill-extrusion":
                return sourceType.equals("geojson") || sourceType.equals("vector");
            case "raster":
                return sourceType.equals("raster") || sourceType.equals("image");
            case "hillshade":
            case "color-relief":
                return sourceType.equals("raster-dem");
            default:
                return true;
        }
    }

    static String incompatibleSource(String layerId, String layerType, String sourceId, String sourceType) {
        return "Layer '" + layerId + "' of type '" + layerType + "' cannot use source '" + sourceId
            + "' of type '" + sourceType + "'.";
    }

    /**
     * Message for video sources, which are only supported on web.
     */
    static String videoSource(String sourceId) {
        return "Source '" + sourceId
            + "' is a video source. Video sources are only supported on web.";
    }

    /**
     * Requires a non-empty url string and exactly four corners, each a two-element list of
     * numbers. Latitude must be finite and within -90 to 90; longitude is checked only for being
     * finite.
     */
    static boolean isImageSource(Map<String, Object> spec) {
        Object url = spec.get("url");
        if (!(url instanceof String) || ((String) url).isEmpty()) {
            return false;
        }
        Object coordinates = spec.get("coordinates");
        if (!(coordinates instanceof List)) {
            return false;
        }
        List<?> corners = (List<?>) coordinates;
        if (corners.size() != 4) {
            return false;
        }
        for (Object corner : corners) {
            if (!(corner instanceof List) || ((List<?>) corner).size() != 2) {
                return false;
            }
            List<?> pair = (List<?>) corner;
            Object longitude = pair.get(0);
            Object latitude = pair.get(1);
            if (!(longitude instanceof Number) || !(latitude instanceof Number)) {
                return false;
            }
            double lng = ((Number) longitude).doubleValue();
            double lat = ((Number) latitude).doubleValue();
            // A corner of [10, 95] fails here because its latitude exceeds 90, and this rejects
            // the whole spec.
            if (!isFinite(lng, lat) || lat < -90 || lat > 90) {
                return false;
            }
        }
        return true;
    }

    /**
     * ["get", "name"] counts as an expression, while [1, 2] and an empty list do not.
     */
    static boolean isExpression(Object value) {
        return value instanceof List
            && !((List<?>) value).isEmpty()
            && ((List<?>) value).get(0) instanceof String;
    }

    static String invalidPropertyCode(Object value) {
        return isExpression(value) ? INVALID_EXPRESSION : INVALID_ARGUMENT;
    }

    /**
     * Validates hex color values of '-color' properties; returns an error message or null.
     */
    static String hexColorError(String propertyName, Object value) {
        // Property names not ending in "-color" and non-string values return null, meaning this
        // check raises no error for them.
        if (!propertyName.endsWith("-color") || !(value instanceof String)) {
            return null;
        }
        // Spaces are removed first, so "# fff" is judged as "#fff".
        String color = ((String) value).replace(" ", "");
        // Values without a leading '#', such as "red", are not judged here and pass with null.
        if (!color.startsWith("#")) {
            return null;
        }
        // The count excludes the '#': "#abcd" has 4 digits and passes the length test, while
        // "#12345" has 5 and fails.
        int digits = color.length() - 1;
        boolean valid = digits == 3 || digits == 4 || digits == 6 || digits == 8;
        // The loop stops at the first character outside 0-9 and a-f, because valid turns false.
        for (int i = 1; valid && i < color.length(); i++) {
            char c = Character.toLowerCase(color.charAt(i));
            valid = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
        }
        // The message quotes the value as given, spaces included.
        return valid ? null : "Could not parse color from value '" + value + "'.";
    }

    static String invalidProperty(String layerId, String propertyName, Object value, String reason) {
        return (isExpression(value) ? "Invalid expression" : "Invalid value") + " for property '" + propertyName
            + "' of layer '" + layerId + "': " + reason;
    }

    /**
     * Extracts the reason of a MapLibre error message by removing the given prefix, falling back to a
     * generic reason when nothing is left.
     */
    static String propertyReason(String message, String prefix) {
        // The message is trimmed before the prefix test, so leading whitespace does not hide the
        // prefix. For example, "Error: bad value" with prefix "Error:" gives "bad value". A
        // message equal to the prefix leaves an empty reason and falls back to the generic text.
        String reason = message.trim();
        if (reason.startsWith(prefix)) {
            reason = reason.substring(prefix.length()).trim();
        }
        return reason.isEmpty() ? "MapLibre rejected the value." : reason;
    }
}
