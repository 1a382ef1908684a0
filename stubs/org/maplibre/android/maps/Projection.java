// Stand-in for the map renderer's projection: Web Mercator, 512 logical pixels a tile at zoom 0,
// the camera target at the centre of the view less the camera padding, turned by the bearing.
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public class Projection {
  static final double MAX_LATITUDE = 85.0511287798066;
  private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

  private final MapLibreMap map;

  Projection(MapLibreMap map) {
    this.map = map;
  }

  /** World x and y of a point, for a world {@code size} units wide. */
  public static double[] project(LatLng latLng, double size) {
    double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLatitude()));
    double sine = Math.sin(Math.toRadians(latitude));
    return new double[] {
      (latLng.getLongitude() + 180) / 360 * size,
      (0.5 - Math.log((1 + sine) / (1 - sine)) / (4 * Math.PI)) * size,
    };
  }

  static LatLng unproject(double x, double y, double size) {
    return new LatLng(
        Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
  }

  double worldSize(double zoom) {
    return 512 * Math.pow(2, zoom) * map.getPixelRatio();
  }

  private double[] center(CameraPosition camera) {
    double[] padding = camera.padding != null ? camera.padding : new double[4];
    return new double[] {
      (map.getWidth() + padding[0] - padding[2]) / 2, (map.getHeight() + padding[1] - padding[3]) / 2,
    };
  }

  public PointF toScreenLocation(LatLng latLng) {
    // Camera tilt is ignored here, so a tilted map projects as if flat; the library's projection
    // accounts for pitch.
    CameraPosition camera = map.getCameraPosition();
    double size = worldSize(camera.zoom);
    double[] point = project(latLng, size);
    double[] target = project(camera.target, size);
    double dx = point[0] - target[0];
    double dy = point[1] - target[1];
    double bearing = Math.toRadians(camera.bearing);
    double[] center = center(camera);
    return new PointF(
        (float) (center[0] + dx * Math.cos(bearing) + dy * Math.sin(bearing)),
        (float) (center[1] - dx * Math.sin(bearing) + dy * Math.cos(bearing)));
  }

  public LatLng fromScreenLocation(PointF point) {
    CameraPosition camera = map.getCameraPosition();
    double size = worldSize(camera.zoom);
    double[] target = project(camera.target, size);
    double[] center = center(camera);
    double sx = point.x - center[0];
    double sy = point.y - center[1];
    double bearing = Math.toRadians(camera.bearing);
    return unproject(
        target[0] + sx * Math.cos(bearing) - sy * Math.sin(bearing),
        target[1] + sx * Math.sin(bearing) + sy * Math.cos(bearing),
        size);
  }

  /** The box holding the four corners of the view. */
  public LatLngBounds getVisibleRegion() {
    // Gives the box itself here; the library returns a VisibleRegion holding the four corners and
    // their bounds.
    float width = map.getWidth();
    float height = map.getHeight();
    return new LatLngBounds.Builder()
        .include(fromScreenLocation(new PointF(0, 0)))
        .include(fromScreenLocation(new PointF(width, 0)))
        .include(fromScreenLocation(new PointF(width, height)))
        .include(fromScreenLocation(new PointF(0, height)))
        .build();
  }

  public double getMetersPerPixelAtLatitude(double latitude) {
    return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE
        / worldSize(map.getCameraPosition().zoom);
  }
}
