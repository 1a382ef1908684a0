package org.maplibre.maplibregl

/** Events the map sends to the Dart side; each is answered through its callback. */
interface MapLibreMapFlutterApi {
  fun onMapClick(point: PgScreenPoint, latLng: PgLatLng, callback: (Result<Unit>) -> Unit)

  fun onFeatureTapped(tap: PgFeatureTap, callback: (Result<Unit>) -> Unit)

  fun onFeatureDrag(drag: PgFeatureDrag, callback: (Result<Unit>) -> Unit)

  fun onCameraMove(cameraPosition: PgCameraPosition, callback: (Result<Unit>) -> Unit)

  fun onUserLocationUpdated(location: PgUserLocation, callback: (Result<Unit>) -> Unit)
}
