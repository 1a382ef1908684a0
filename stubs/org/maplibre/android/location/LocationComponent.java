// Stand-in for the map renderer's location component. It draws no puck: it keeps the options and
// modes, takes locations from the platform's location manager while enabled with a request (or
// only the ones forced on it), moves the camera while tracking and hands each location on.
package org.maplibre.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.maps.MapLibreMap;

public class LocationComponent {
  public static final int CAMERA_NONE = 0;
  public static final int CAMERA_TRACKING = 1;
  public static final int CAMERA_TRACKING_COMPASS = 2;
  public static final int CAMERA_TRACKING_GPS = 3;
  public static final int RENDER_NORMAL = 0;
  public static final int RENDER_COMPASS = 1;
  public static final int RENDER_GPS = 2;

  private final MapLibreMap map;
  private final LocationManager locationManager;
  private final LocationListener platformListener = this::forceLocationUpdate;
  private LocationComponentOptions options = LocationComponentOptions.builder().build();
  private boolean enabled;
  private int cameraMode = CAMERA_NONE;
  private int renderMode = RENDER_NORMAL;
  private LocationEngineRequest request;
  private Location lastLocation;
  private OnLocationUpdateListener listener;

  public LocationComponent(MapLibreMap map, Context context) {
    this.map = map;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void applyStyle(LocationComponentOptions options) {
    this.options = options;
  }

  public void setLocationComponentEnabled(boolean enabled) {
    this.enabled = enabled;
    listen();
  }

  public boolean isLocationComponentEnabled() {
    return enabled;
  }

  /** The platform request to listen with; null takes only forced locations. */
  public void setLocationEngineRequest(LocationEngineRequest request) {
    this.request = request;
    listen();
  }

  private void listen() {
    locationManager.removeUpdates(platformListener);
    if (enabled && request != null) {
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
          request.getDisplacement(), platformListener, Looper.getMainLooper());
    }
  }

  public void setCameraMode(int cameraMode) {
    this.cameraMode = cameraMode;
  }

  public int getCameraMode() {
    return cameraMode;
  }

  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
  }

  public int getRenderMode() {
    return renderMode;
  }

  public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
    this.listener = listener;
  }

  public void forceLocationUpdate(Location location) {
    lastLocation = location;
    if (cameraMode != CAMERA_NONE) {
      map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
    }
    if (listener != null) {
      listener.onLocationUpdate(location);
    }
  }

  public Location getLastKnownLocation() {
    return lastLocation;
  }

  /** Tilts the tracking camera; without tracking there is nothing to tilt and it is cancelled. */
  public void tiltWhileTracking(double tilt, long durationMs, MapLibreMap.CancelableCallback callback) {
    if (cameraMode == CAMERA_NONE) {
      callback.onCancel();
    } else {
      map.easeCamera(CameraUpdateFactory.tiltTo(tilt), (int) durationMs, false, callback);
    }
  }

  public interface OnLocationUpdateListener {
    void onLocationUpdate(Location location);
  }
}
