/*
 * Gathers, as one setter each, the options a map can take: camera limits, gestures, ornaments,
 * location display and rendering flags. The interface fixes no order among these setters, so each
 * must stand on its own.
 */
package org.maplibre.maplibregl;

import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.engine.LocationEngineRequest;

/** Receives the map options that {@link PigeonConvert#applyMapOptions} finds present. */
public interface MapLibreMapOptionsSink {
  void setCameraTargetBounds(LatLngBounds bounds);

  void setCompassEnabled(boolean compassEnabled);

  void setStyleString(String styleString);

  /**
   * Takes boxed Float rather than float, so either bound can be null while the other is set.
   */
  void setMinMaxZoomPreference(Float min, Float max);

  void setTrackCameraPosition(boolean trackCameraPosition);

  void setRotateGesturesEnabled(boolean rotateGesturesEnabled);

  void setScrollGesturesEnabled(boolean scrollGesturesEnabled);

  void setTiltGesturesEnabled(boolean tiltGesturesEnabled);

  void setZoomGesturesEnabled(boolean zoomGesturesEnabled);

  void setDoubleClickZoomEnabled(boolean doubleClickZoomEnabled);

  void setPanInertia(int panInertia);

  void setMyLocationEnabled(boolean myLocationEnabled);

  /**
   * Tracking and render modes arrive as plain int codes, not as enum types.
   */
  void setMyLocationTrackingMode(int myLocationTrackingMode);

  void setMyLocationRenderMode(int myLocationRenderMode);

  void setMyLocationStyle(LocationPuckStyle style);

  void setLogoEnabled(boolean logoEnabled);

  void setLogoViewGravity(int gravity);

  /**
   * The logo, the compass and attribution each take a gravity int and a separate x, y pair of int
   * margins.
   */
  void setLogoViewMargins(int x, int y);

  void setCompassGravity(int gravity);

  void setCompassViewMargins(int x, int y);

  void setAttributionEnabled(boolean attributionEnabled);

  void setAttributionButtonGravity(int gravity);

  void setAttributionButtonMargins(int x, int y);

  void setAttributionButtonColor(int color);

  void setForegroundLoadColor(int color);

  void setTranslucentTextureSurface(boolean translucentTextureSurface);

  void setLocationEngineProperties(LocationEngineRequest locationEngineRequest);

  void setLocationSource(String source);

  void setFeatureTapsTriggersMapClick(boolean featureTapsTriggersMapClick);

  void setSymbolPlacementTransitionsEnabled(boolean symbolPlacementTransitionsEnabled);
}
