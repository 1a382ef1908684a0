package org.maplibre.maplibregl

/** The kinds of camera update the Dart side can send. */
sealed class PgCameraUpdate
