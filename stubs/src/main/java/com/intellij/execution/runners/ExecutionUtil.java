// Stand-in for the IDE host: execution helpers.
package com.intellij.execution.runners;

import javax.swing.Icon;

public final class ExecutionUtil {
  private ExecutionUtil() {
  }

  /** The icon with the "live" mark of a running thing (the icon itself here). */
  public static Icon getLiveIndicator(Icon base) {
    return base;
  }
}
