// Stand-in for the map renderer's layer property: a name and a value or expression.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class PropertyValue<T> {
  public final String name;
  public final T value;

  public PropertyValue(String name, T value) {
    this.name = name;
    this.value = value;
  }

  public boolean isExpression() {
    return value instanceof Expression;
  }

  @Override
  public String toString() {
    return name + ": " + value;
  }
}
