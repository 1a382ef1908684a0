/*
 * Marks a slider node as a seek bar that accepts set-progress actions. When the node has a value,
 * it exposes a float range built from the node's min, max and value strings.
 */
package io.flutter.view;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

/** Configures AccessibilityNodeInfo for {@code SemanticsRole.slider}. */
public class SliderRoleConfigurator extends BaseRoleConfigurator {

  @Override
  protected void configureRole(AccessibilityNodeInfo nodeInfo, AccessibilityBridge.SemanticsNode node) {
    nodeInfo.setClassName("android.widget.SeekBar");
    nodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS);

    if (node.value != null) {
      // A missing or unparsable bound leaves the range open on that side.
      float minValue = Float.NEGATIVE_INFINITY;
      if (node.minValue != null) {
        try {
          minValue = Float.parseFloat(node.minValue);
        } catch (NumberFormatException e) {
          minValue = Float.NEGATIVE_INFINITY;
        }
      }
      float maxValue = Float.POSITIVE_INFINITY;
      if (node.maxValue != null) {
        try {
          maxValue = Float.parseFloat(node.maxValue);
        } catch (NumberFormatException e) {
          maxValue = Float.POSITIVE_INFINITY;
        }
      }

      try {
        final String value = node.value;
        // A trailing "%" marks the value as a percentage of the range.
        boolean isPercentage = value.endsWith("%");
        float numericCurrent =
            Float.parseFloat(isPercentage ? value.substring(0, value.length() - 1) : value);
        boolean canMapPercentToCurrent =
            isPercentage
                && maxValue != Float.POSITIVE_INFINITY
                && minValue != Float.NEGATIVE_INFINITY;
        // A percentage is mapped into the range only when neither bound is open. Example: "25%"
        // with min 0 and max 200 gives 50. Otherwise the parsed number is used directly, so "25%"
        // with no max stays 25.
        float currentValue =
            canMapPercentToCurrent
                ? (numericCurrent / 100.0f) * (maxValue - minValue) + minValue
                : numericCurrent;

        nodeInfo.setRangeInfo(
            AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, minValue, maxValue, currentValue));
      } catch (NumberFormatException e) {
        // An unparsable value becomes an indeterminate range where the SDK has that type, and
        // otherwise an empty float range at zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
          nodeInfo.setRangeInfo(
              AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_INDETERMINATE, 0, 0, 0));
        } else {
          nodeInfo.setRangeInfo(
              AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0, 0, 0));
        }
      }
    }
  }
}
