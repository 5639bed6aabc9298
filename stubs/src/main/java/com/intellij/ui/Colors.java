// Stand-in for the IDE host: named colours.
package com.intellij.ui;

import java.awt.*;

public interface Colors {
  Color DARK_GREEN = new Color(0, 128, 0);
}
