// Stand-in for the IDE host: colours of hints.
package com.intellij.codeInsight.hint;

import java.awt.*;

public class HintUtil {
  public static final Color ERROR_COLOR = new Color(0xffdcdc);
}
