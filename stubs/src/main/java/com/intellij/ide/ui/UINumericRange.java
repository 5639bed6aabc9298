// Stand-in for the IDE host: an integer range with a default value, for settings fields.
package com.intellij.ide.ui;

public final class UINumericRange {
  public final int initial;
  public final int min;
  public final int max;

  public UINumericRange(int initial, int min, int max) {
    this.initial = initial;
    this.min = min;
    this.max = max;
  }

  public int getDefaultValue() {
    return initial;
  }

  /** The value clamped into the range. */
  public int fit(int value) {
    return Math.max(min, Math.min(max, value));
  }
}
