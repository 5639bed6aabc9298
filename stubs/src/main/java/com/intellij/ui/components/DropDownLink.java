// Stand-in for the IDE host: a link that opens the popup its builder makes when clicked.
package com.intellij.ui.components;

import com.intellij.openapi.ui.popup.JBPopup;
import kotlin.jvm.functions.Function1;

import javax.swing.JLabel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class DropDownLink<T> extends JLabel {
  public DropDownLink(T item, Function1<? super DropDownLink<T>, ? extends JBPopup> popupBuilder) {
    super(String.valueOf(item));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        popupBuilder.invoke(DropDownLink.this);
      }
    });
  }
}
