// Stand-in for the map renderer's view. It draws nothing: it holds the map, its lifecycle and
// frame-rate settings, and turns a tap (a touch that ends where it began) into a map click.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final MapLibreMap map = new MapLibreMap(this);
  private final boolean textureMode;
  private boolean resumed;
  private int maximumFps = Integer.MAX_VALUE;
  private int foregroundLoadColor;
  private boolean translucentTextureSurface;
  private PointF down;

  public MapView(Context context, boolean textureMode) {
    super(context);
    this.textureMode = textureMode;
  }

  public boolean isTextureMode() {
    return textureMode;
  }

  /** The map is made with the view, so the callback is answered at once. */
  public void getMapAsync(OnMapReadyCallback callback) {
    callback.onMapReady(map);
  }

  public void onResume() {
    resumed = true;
  }

  public void onPause() {
    resumed = false;
  }

  public boolean isResumed() {
    return resumed;
  }

  public void setMaximumFps(int maximumFps) {
    this.maximumFps = maximumFps;
  }

  public int getMaximumFps() {
    return maximumFps;
  }

  public void setForegroundLoadColor(int color) {
    foregroundLoadColor = color;
  }

  public int getForegroundLoadColor() {
    return foregroundLoadColor;
  }

  public void setTranslucentTextureSurface(boolean translucent) {
    translucentTextureSurface = translucent;
  }

  public boolean isTranslucentTextureSurface() {
    return translucentTextureSurface;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        down = new PointF(event.getX(), event.getY());
        return true;
      case MotionEvent.ACTION_UP:
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (down != null && Math.hypot(event.getX() - down.x, event.getY() - down.y) <= slop) {
          map.onClick(new PointF(event.getX(), event.getY()));
        }
        down = null;
        return true;
      default:
        return true;
    }
  }
}
