/*
 * Holds the optional puck colors and toggles read from a PgMyLocationStyle and copies onto a
 * LocationComponentOptions.Builder only the ones that are set. Null fields and an enabled accuracy
 * circle leave the builder's own values.
 */
package org.maplibre.maplibregl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.maplibre.android.location.LocationComponentOptions;

/**
 * Colors and toggles of the location puck taken from {@link PgMyLocationStyle}, applied to
 * {@link LocationComponentOptions}.
 */
public final class LocationPuckStyle {

  /** Style of a freshly enabled puck. */
  static final LocationPuckStyle DEFAULT =
      new LocationPuckStyle(null, null, null, true, null, null);

  /**
   * Colors are packed ARGB ints; null means the builder keeps its current value.
   */
  @Nullable private final Integer fillColor;
  @Nullable private final Integer bearingColor;
  @Nullable private final Integer accuracyColor;
  private final boolean accuracyCircleEnabled;
  @Nullable private final Boolean pulseEnabled;
  @Nullable private final Integer pulseColor;

  private LocationPuckStyle(
      @Nullable Integer fillColor,
      @Nullable Integer bearingColor,
      @Nullable Integer accuracyColor,
      boolean accuracyCircleEnabled,
      @Nullable Boolean pulseEnabled,
      @Nullable Integer pulseColor) {
    this.fillColor = fillColor;
    this.bearingColor = bearingColor;
    this.accuracyColor = accuracyColor;
    this.accuracyCircleEnabled = accuracyCircleEnabled;
    this.pulseEnabled = pulseEnabled;
    this.pulseColor = pulseColor;
  }

  @NonNull
  static LocationPuckStyle from(@NonNull PgMyLocationStyle style) {
    return new LocationPuckStyle(
        color(style.getFillColor()),
        color(style.getBearingColor()),
        color(style.getAccuracyColor()),
        style.getAccuracyCircleEnabled(),
        style.getPulseEnabled(),
        color(style.getPulseColor()));
  }

  @Nullable
  private static Integer color(@Nullable Long argb) {
    // intValue keeps the low 32 bits, so 0xFF2196F3L becomes the int with the same ARGB bits,
    // negative because the top alpha bit is set.
    return argb == null ? null : argb.intValue();
  }

  /**
   * Overwrites only the fields this style carries; the accuracy color is applied fully opaque.
   */
  void applyTo(@NonNull LocationComponentOptions.Builder builder) {
    if (fillColor != null) {
      builder.foregroundTintColor(fillColor);
    }
    if (bearingColor != null) {
      builder.bearingTintColor(bearingColor);
    }
    if (accuracyColor != null) {
      // Forces alpha to 0xFF, e.g. 0x402196F3 becomes 0xFF2196F3; this code sets transparency only
      // through accuracyAlpha.
      builder.accuracyColor(accuracyColor | 0xFF000000);
    }
    // A disabled circle is hidden by alpha 0 rather than removed.
    if (!accuracyCircleEnabled) {
      builder.accuracyAlpha(0f);
    }
    if (pulseEnabled != null) {
      builder.pulseEnabled(pulseEnabled);
    }
    if (pulseColor != null) {
      builder.pulseColor(pulseColor);
    }
  }
}
