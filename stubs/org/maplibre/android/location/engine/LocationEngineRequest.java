// Stand-in for the map renderer's location request: interval, priority and displacement as given.
package org.maplibre.android.location.engine;

public class LocationEngineRequest {
  private final long interval;
  /**
   * Kept but unreadable here; the library has getPriority.
   */
  private final int priority;
  private final long displacement;

  private LocationEngineRequest(long interval, int priority, long displacement) {
    this.interval = interval;
    this.priority = priority;
    this.displacement = displacement;
  }

  public long getInterval() {
    return interval;
  }

  public long getDisplacement() {
    return displacement;
  }

  public static final class Builder {
    private final long interval;
    private int priority;
    private long displacement;

    public Builder(long interval) {
      this.interval = interval;
    }

    public Builder setPriority(int priority) {
      this.priority = priority;
      return this;
    }

    /**
     * A long here; the library's displacement is a float.
     */
    public Builder setDisplacement(long displacement) {
      this.displacement = displacement;
      return this;
    }

    public LocationEngineRequest build() {
      return new LocationEngineRequest(interval, priority, displacement);
    }
  }
}
