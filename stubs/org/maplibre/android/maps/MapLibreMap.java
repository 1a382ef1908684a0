// Stand-in for the map renderer's map object. Nothing is drawn: it keeps the camera, the style,
// the ui settings and the listeners, moves the camera at once (an animated or eased move lands
// when its duration has passed on the main looper) and answers queries from that state.
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;

public class MapLibreMap {
  static final double DEFAULT_MAX_ZOOM = 22;

  private final MapView view;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Projection projection = new Projection(this);
  private final UiSettings uiSettings = new UiSettings();
  private final LocationComponent locationComponent;
  private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
  private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
  private final List<OnStyleImageMissingListener> imageMissingListeners = new ArrayList<>();
  private CameraPosition camera = new CameraPosition.Builder()
      .target(new LatLng(0, 0)).padding(new double[4]).build();
  private double minZoom = 0;
  private double maxZoom = DEFAULT_MAX_ZOOM;
  private LatLngBounds targetBounds;
  private boolean placementTransitionsEnabled = true;
  private Style style;
  private Runnable transition;
  private CancelableCallback transitionCallback;

  MapLibreMap(MapView view) {
    this.view = view;
    locationComponent = new LocationComponent(this, view.getContext());
  }

  float getPixelRatio() {
    return view.getResources().getDisplayMetrics().density;
  }

  int getWidth() {
    return view.getWidth();
  }

  int getHeight() {
    return view.getHeight();
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public Projection getProjection() {
    return projection;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  /**
   * Usable at once here; the library's component must first be activated, and most calls before
   * that throw.
   */
  public LocationComponent getLocationComponent() {
    return locationComponent;
  }

  public void moveCamera(CameraUpdate update) {
    cancelTransitions();
    setCamera(update.getCameraPosition(this));
  }

  public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    easeCamera(update, durationMs, true, callback);
  }

  /** The move lands once {@code durationMs} has passed; a move before then cancels it. */
  public void easeCamera(CameraUpdate update, int durationMs, boolean easingInterpolator, CancelableCallback callback) {
    // No duration check here, so zero or less lands on the next pass of the looper; the library's
    // easeCamera and animateCamera throw IllegalArgumentException for such a duration.
    cancelTransitions();
    CameraPosition next = update.getCameraPosition(this);
    transitionCallback = callback;
    transition = () -> {
      transition = null;
      transitionCallback = null;
      setCamera(next);
      if (callback != null) {
        callback.onFinish();
      }
    };
    handler.postDelayed(transition, durationMs);
  }

  public void cancelTransitions() {
    if (transition != null) {
      handler.removeCallbacks(transition);
      transition = null;
      CancelableCallback callback = transitionCallback;
      transitionCallback = null;
      if (callback != null) {
        callback.onCancel();
      }
    }
  }

  private void setCamera(CameraPosition next) {
    LatLng target = next.target;
    if (targetBounds != null) {
      target = new LatLng(
          Math.max(targetBounds.getLatSouth(), Math.min(targetBounds.getLatNorth(), target.getLatitude())),
          Math.max(targetBounds.getLonWest(), Math.min(targetBounds.getLonEast(), target.getLongitude())));
    }
    camera = new CameraPosition.Builder(next)
        .target(target)
        .zoom(Math.max(minZoom, Math.min(maxZoom, next.zoom)))
        .build();
    // Fires once per landed move; the library calls these listeners again and again while an
    // animated move runs.
    for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
      listener.onCameraMove();
    }
  }

  /** Centre and zoom that fit the bounds into the view less the padding, or null when nothing fits. */
  public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
    double width = getWidth() - padding[0] - padding[2];
    double height = getHeight() - padding[1] - padding[3];
    if (width <= 0 || height <= 0) {
      return null;
    }
    double[] northEast = Projection.project(new LatLng(bounds.getLatNorth(), bounds.getLonEast()), 1);
    double[] southWest = Projection.project(new LatLng(bounds.getLatSouth(), bounds.getLonWest()), 1);
    double scale = Math.min(width / (northEast[0] - southWest[0]), height / (southWest[1] - northEast[1]));
    double zoom = Math.log(scale / (512 * getPixelRatio())) / Math.log(2);
    return new CameraPosition.Builder(camera)
        .target(Projection.unproject(
            (northEast[0] + southWest[0]) / 2, (northEast[1] + southWest[1]) / 2, 1))
        .zoom(Math.max(minZoom, Math.min(maxZoom, zoom)))
        .build();
  }

  public void setMinZoomPreference(double minZoom) {
    this.minZoom = minZoom;
  }

  public void setMaxZoomPreference(double maxZoom) {
    this.maxZoom = maxZoom;
  }

  public void resetMinMaxZoomPreference() {
    minZoom = 0;
    maxZoom = DEFAULT_MAX_ZOOM;
  }

  public void setPlacementTransitionsEnabled(boolean enabled) {
    placementTransitionsEnabled = enabled;
  }

  public boolean isPlacementTransitionsEnabled() {
    return placementTransitionsEnabled;
  }

  public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
    targetBounds = bounds;
  }

  /** The style once it has loaded, else null. */
  public Style getStyle() {
    return style != null && style.isFullyLoaded() ? style : null;
  }

  /** Replaces the style; it loads on the main looper, and then {@code loaded} is called. */
  public void setStyle(Style.Builder builder, Style.OnStyleLoaded loaded) {
    Style next = builder.build(this);
    style = next;
    handler.post(() -> {
      if (style == next) {
        try {
          next.load();
        } catch (JsonSyntaxException e) {
          Log.e("MapLibreMap", "The style failed to load", e);
          return;
        }
        if (loaded != null) {
          loaded.onStyleLoaded(next);
        }
      }
    });
  }

  public void addOnCameraMoveListener(OnCameraMoveListener listener) {
    cameraMoveListeners.add(listener);
  }

  public void addOnMapClickListener(OnMapClickListener listener) {
    mapClickListeners.add(listener);
  }

  public void addOnStyleImageMissingListener(OnStyleImageMissingListener listener) {
    imageMissingListeners.add(listener);
  }

  void onClick(PointF point) {
    LatLng latLng = projection.fromScreenLocation(point);
    for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
      if (listener.onMapClick(latLng)) {
        return;
      }
    }
  }

  void onStyleImageMissing(String id) {
    for (OnStyleImageMissingListener listener : new ArrayList<>(imageMissingListeners)) {
      listener.onStyleImageMissing(id);
    }
  }

  /** Features of the visible layers that cover the point, topmost layer first. */
  public List<Feature> queryRenderedFeatures(PointF point, Expression filter, String... layerIds) {
    return queryRenderedFeatures(new RectF(point.x, point.y, point.x, point.y), filter, layerIds);
  }

  /** Features of the visible layers that reach into the rectangle, topmost layer first. */
  public List<Feature> queryRenderedFeatures(RectF rect, Expression filter, String... layerIds) {
    Style current = getStyle();
    return current == null ? new ArrayList<>() : current.renderedFeatures(rect, filter, layerIds);
  }

  /** A plain bitmap of the asked size: the renderer draws nothing here. */
  public Bitmap snapshot(int width, int height) {
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }

  public interface OnCameraMoveListener {
    void onCameraMove();
  }

  public interface OnMapClickListener {
    boolean onMapClick(LatLng point);
  }

  public interface OnStyleImageMissingListener {
    void onStyleImageMissing(String id);
  }

  public interface CancelableCallback {
    void onCancel();

    void onFinish();
  }
}
