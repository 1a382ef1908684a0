package io.flutter.view;

/** Holds the semantics node type that role configurators read. */
public class AccessibilityBridge {

  /**
   * One node of the semantics tree. The value and its bounds are kept as the text they arrive as;
   * any of them may be null.
   */
  static class SemanticsNode {
    String value;

    String minValue;

    String maxValue;
  }
}
