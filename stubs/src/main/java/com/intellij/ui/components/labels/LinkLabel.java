// Stand-in for the IDE host: a label that acts as a link.
package com.intellij.ui.components.labels;

import javax.swing.*;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class LinkLabel<T> extends JLabel {
  private LinkListener<T> myListener;
  private T myLinkData;

  /**
   * Looks like a plain label here, unlike the platform's styled link.
   */
  public LinkLabel(String text, Icon icon) {
    super(text, icon, SwingConstants.LEFT);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        doClick();
      }
    });
  }

  public void setListener(LinkListener<T> listener, T linkData) {
    myListener = listener;
    myLinkData = linkData;
  }

  public void doClick() {
    if (myListener != null) myListener.linkSelected(this, myLinkData);
  }
}
