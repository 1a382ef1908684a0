package io.flutter.view;

import android.view.accessibility.AccessibilityNodeInfo;

/** Configures AccessibilityNodeInfo for one semantics role; each role has its own subclass. */
public abstract class BaseRoleConfigurator {

  protected abstract void configureRole(AccessibilityNodeInfo nodeInfo, AccessibilityBridge.SemanticsNode node);
}
