// Stand-in for the map renderer's camera update factory; each update works from the current position.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public final class CameraUpdateFactory {
  private CameraUpdateFactory() {}

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return map -> new CameraPosition.Builder(position)
        .padding(position.padding != null ? position.padding : map.getCameraPosition().padding)
        .build();
  }

  public static CameraUpdate newLatLng(LatLng target) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
  }

  public static CameraUpdate newLatLngZoom(LatLng target, double zoom) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build();
  }

  /** Fits the bounds into the view less the padding, in pixels; the current position if they cannot fit. */
  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
    return map -> {
      CameraPosition position = map.getCameraForLatLngBounds(bounds, new int[] {left, top, right, bottom});
      return position != null ? position : map.getCameraPosition();
    };
  }

  public static CameraUpdate zoomIn() {
    return zoomBy(1);
  }

  public static CameraUpdate zoomOut() {
    return zoomBy(-1);
  }

  public static CameraUpdate zoomBy(double amount) {
    return map -> new CameraPosition.Builder(map.getCameraPosition())
        .zoom(map.getCameraPosition().zoom + amount).build();
  }

  public static CameraUpdate zoomTo(double zoom) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
  }

  public static CameraUpdate bearingTo(double bearing) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build();
  }

  public static CameraUpdate tiltTo(double tilt) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).tilt(tilt).build();
  }

  public static CameraUpdate paddingTo(double left, double top, double right, double bottom) {
    return map -> new CameraPosition.Builder(map.getCameraPosition())
        .padding(new double[] {left, top, right, bottom}).build();
  }
}
