// Stand-in for the IDE host: a label with a link text, which tells its listeners when it is clicked.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkListener;
import java.util.ArrayList;
import java.util.List;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new ArrayList<>();

  public void setHyperlinkText(String text) {
    setText(text);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(listener);
  }
}
