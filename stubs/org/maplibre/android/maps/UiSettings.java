// Stand-in for the map renderer's ui settings: plain fields that the gestures and ornaments would read.
package org.maplibre.android.maps;

import android.view.Gravity;

/**
 * Public fields take the place of MapLibre's setters and getters, such as setCompassEnabled;
 * assigning one redraws nothing.
 */
public class UiSettings {
  public boolean compassEnabled = true;
  public boolean rotateGesturesEnabled = true;
  public boolean scrollGesturesEnabled = true;
  public boolean tiltGesturesEnabled = true;
  public boolean zoomGesturesEnabled = true;
  public boolean doubleTapGesturesEnabled = true;
  public boolean flingVelocityAnimationEnabled = true;
  public boolean logoEnabled = true;
  public int logoGravity = Gravity.BOTTOM | Gravity.START;
  public int[] logoMargins = new int[4];
  public int compassGravity = Gravity.TOP | Gravity.END;
  public int[] compassMargins = new int[4];
  public boolean attributionEnabled = true;
  public int attributionGravity = Gravity.BOTTOM | Gravity.START;
  public int[] attributionMargins = new int[4];
  public int attributionTintColor;
}
