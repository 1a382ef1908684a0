// Stand-in for the map renderer's camera update: computes the next position from the map's current one.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
  CameraPosition getCameraPosition(MapLibreMap map);
}
