// Stand-in for the IDE host: a label in one of the UI's styles.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

public class Label extends JBLabel {
  public Label(String text) {
    super(text);
  }

  public Label(String text, UIUtil.ComponentStyle style, UIUtil.FontColor fontColor) {
    super(text);
  }
}
