/*
 * Runs SliderRoleConfigurator.configureRole on a fresh node and info for each row of cases. It
 * prints the class name and action list left on the AccessibilityNodeInfo, plus its range info or
 * "none" when no range was set.
 */
package io.flutter.view;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Configures one node per kind of slider value and prints what the node ends up with. */
@RunWith(RobolectricTestRunner.class)
public class SliderExample {

  @Test
  public void run() {
    // Each row holds a label, then the node's value, minValue and maxValue strings; null stands
    // for a field left unset.
    String[][] cases = {
      {"plain value", "30", "0", "100"},
      {"25% over 0..200", "25%", "0", "200"},
      {"missing bound", "25%", null, "100"},
      {"unparsable bound", "30", "low", "100"},
      {"unparsable value", "thirty", "0", "100"},
      {"no value", null, "0", "100"},
    };
    SliderRoleConfigurator configurator = new SliderRoleConfigurator();
    for (String[] c : cases) {
      AccessibilityBridge.SemanticsNode node = new AccessibilityBridge.SemanticsNode();
      node.value = c[1];
      node.minValue = c[2];
      node.maxValue = c[3];
      // A new info for each case, so no range or action from an earlier case carries over.
      AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
      configurator.configureRole(info, node);
      AccessibilityNodeInfo.RangeInfo range = info.getRangeInfo();
      System.out.println(c[0] + " (value=" + c[1] + ", min=" + c[2] + ", max=" + c[3] + "): class="
          + info.getClassName() + ", actions=" + info.getActionList() + ", range="
          + (range == null ? "none" : "type " + range.getType() + " " + range.getMin() + ".."
              + range.getMax() + " at " + range.getCurrent()));
    }
  }
}
