// Stand-in for the map renderer's process-wide settings: telemetry, connectivity, the headers sent
// with each request and the ambient cache. Nothing is sent or cached here; the settings are kept.
package org.maplibre.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapLibre {
  private static boolean telemetryEnabled = true;
  private static Boolean connected;
  private static Map<String, String> customHeaders = new LinkedHashMap<>();
  private static List<String> customHeaderFilter = new ArrayList<>();

  private MapLibre() {}

  public static void setTelemetryEnabled(boolean enabled) {
    telemetryEnabled = enabled;
  }

  public static boolean isTelemetryEnabled() {
    return telemetryEnabled;
  }

  /** True or false overrides the platform's connectivity; null follows it again. */
  public static void setConnected(Boolean isConnected) {
    connected = isConnected;
  }

  public static Boolean isConnected() {
    return connected;
  }

  /** Headers sent with requests whose url contains one of the filter's texts (every url when empty). */
  public static void setCustomHeaders(Map<String, String> headers, List<String> filter) {
    customHeaders = new LinkedHashMap<>(headers);
    customHeaderFilter = new ArrayList<>(filter);
  }

  public static Map<String, String> getCustomHeaders() {
    return new LinkedHashMap<>(customHeaders);
  }

  public static List<String> getCustomHeaderFilter() {
    return new ArrayList<>(customHeaderFilter);
  }

  /** The ambient cache is empty here, so invalidating and clearing it finish at once. */
  public static void invalidateAmbientCache(Runnable done) {
    done.run();
  }

  public static void clearAmbientCache(Runnable done) {
    done.run();
  }
}
