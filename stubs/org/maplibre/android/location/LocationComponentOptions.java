// Stand-in for the map renderer's location puck options: the colours and toggles it would draw with.
package org.maplibre.android.location;

public class LocationComponentOptions {
  public final Integer foregroundTintColor;
  public final Integer bearingTintColor;
  public final int accuracyColor;
  public final float accuracyAlpha;
  public final boolean pulseEnabled;
  public final int pulseColor;

  private LocationComponentOptions(Builder builder) {
    foregroundTintColor = builder.foregroundTintColor;
    bearingTintColor = builder.bearingTintColor;
    accuracyColor = builder.accuracyColor;
    accuracyAlpha = builder.accuracyAlpha;
    pulseEnabled = builder.pulseEnabled;
    pulseColor = builder.pulseColor;
  }

  /**
   * Takes no Context here, unlike the library's builder, which needs one.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private Integer foregroundTintColor;
    private Integer bearingTintColor;
    private int accuracyColor = 0xFF4A90E2;
    private float accuracyAlpha = 0.15f;
    private boolean pulseEnabled;
    private int pulseColor = 0xFF4A90E2;

    public Builder foregroundTintColor(int color) {
      foregroundTintColor = color;
      return this;
    }

    public Builder bearingTintColor(int color) {
      bearingTintColor = color;
      return this;
    }

    public Builder accuracyColor(int color) {
      accuracyColor = color;
      return this;
    }

    public Builder accuracyAlpha(float alpha) {
      accuracyAlpha = alpha;
      return this;
    }

    public Builder pulseEnabled(boolean enabled) {
      pulseEnabled = enabled;
      return this;
    }

    public Builder pulseColor(int color) {
      pulseColor = color;
      return this;
    }

    /**
     * No range check here; the library's build rejects an accuracy alpha outside 0 to 1.
     */
    public LocationComponentOptions build() {
      return new LocationComponentOptions(this);
    }
  }
}
