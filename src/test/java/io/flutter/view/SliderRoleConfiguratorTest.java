/*
 * Checks how SliderRoleConfigurator turns a semantics node's string value and bounds into a
 * RangeInfo. The range helper builds a fresh node and a fresh AccessibilityNodeInfo for each call.
 */
package io.flutter.view;

import static org.junit.Assert.assertEquals;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.RangeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderRoleConfiguratorTest {

  private static RangeInfo range(String value, String min, String max) {
    AccessibilityBridge.SemanticsNode node = new AccessibilityBridge.SemanticsNode();
    node.value = value;
    node.minValue = min;
    node.maxValue = max;
    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
    new SliderRoleConfigurator().configureRole(info, node);
    return info.getRangeInfo();
  }

  @Test
  public void percentageIsMappedOnlyWithBothBoundsFinite() {
    // 25% of 0..200 maps to 50. With the upper bound missing, the percentage is kept as the raw
    // number 25.
    assertEquals(50f, range("25%", "0", "200").getCurrent(), 0f);
    assertEquals(25f, range("25%", "0", null).getCurrent(), 0f);
  }

  @Test
  public void missingOrUnparsableBoundsAreInfinite() {
    RangeInfo range = range("5", null, "high");
    // A null minimum becomes negative infinity and an unparsable maximum becomes positive
    // infinity; an unparsable minimum also becomes negative infinity.
    assertEquals(Float.NEGATIVE_INFINITY, range.getMin(), 0f);
    assertEquals(Float.POSITIVE_INFINITY, range.getMax(), 0f);
    assertEquals(Float.NEGATIVE_INFINITY, range("5", "low", "10").getMin(), 0f);
  }

  @Test
  public void unparsableValueGivesEmptyFloatRangeBeforeBaklava() {
    // The bounds parse here, but the unparsable value alone yields a float range with min, max and
    // current all at 0.
    RangeInfo range = range("five", "0", "10");
    assertEquals(RangeInfo.RANGE_TYPE_FLOAT, range.getType());
    assertEquals(0f, range.getMin(), 0f);
    assertEquals(0f, range.getMax(), 0f);
    assertEquals(0f, range.getCurrent(), 0f);
  }
}
