// Stand-in for the map renderer's camera position: target, zoom, bearing, tilt and padding.
package org.maplibre.android.camera;

import java.util.Arrays;

import org.maplibre.android.geometry.LatLng;

/**
 * Unlike MapLibre's CameraPosition, this stub overrides neither equals nor hashCode, so two
 * positions with equal values compare unequal.
 */
public final class CameraPosition {
  public final LatLng target;
  public final double zoom;
  public final double bearing;
  public final double tilt;
  /** Left, top, right and bottom, in pixels. */
  public final double[] padding;

  CameraPosition(LatLng target, double zoom, double bearing, double tilt, double[] padding) {
    this.target = target;
    this.zoom = zoom;
    this.bearing = bearing;
    this.tilt = tilt;
    this.padding = padding;
  }

  @Override
  public String toString() {
    return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt
        + ", Padding:" + Arrays.toString(padding);
  }

  public static final class Builder {
    private LatLng target;
    private double zoom;
    private double bearing;
    private double tilt;
    private double[] padding;

    public Builder() {}

    public Builder(CameraPosition position) {
      target = position.target;
      zoom = position.zoom;
      bearing = position.bearing;
      tilt = position.tilt;
      padding = position.padding;
    }

    public Builder target(LatLng target) {
      this.target = target;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public Builder bearing(double bearing) {
      this.bearing = bearing;
      return this;
    }

    public Builder tilt(double tilt) {
      this.tilt = tilt;
      return this;
    }

    public Builder padding(double[] padding) {
      this.padding = padding;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, bearing, tilt, padding);
    }
  }
}
