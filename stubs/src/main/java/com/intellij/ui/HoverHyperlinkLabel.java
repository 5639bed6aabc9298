// Stand-in for the IDE host: a label shown as a link, which tells its listeners when it is clicked.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.util.ArrayList;
import java.util.List;

public class HoverHyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new ArrayList<>();
  private String myOriginalText;

  public HoverHyperlinkLabel(String text) {
    setText(text);
  }

  @Override
  public void setText(String text) {
    myOriginalText = text;
    super.setText(text);
  }

  public String getOriginalText() {
    return myOriginalText;
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(listener);
  }
}
