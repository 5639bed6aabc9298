// Stand-in for the IDE host: builds a popup around a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.util.Pair;

import javax.swing.KeyStroke;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Every setter here ignores its argument and the popup made shows nothing, unlike the IDE's
 * builder.
 */
public class ComponentPopupBuilder {
  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }
  public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { return this; }
  public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) { return this; }
  public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) { return this; }
  public ComponentPopupBuilder setResizable(boolean resizable) { return this; }
  public ComponentPopupBuilder setMovable(boolean movable) { return this; }
  public ComponentPopupBuilder setTitle(String title) { return this; }
  public ComponentPopupBuilder setOkHandler(Runnable okHandler) { return this; }
  public ComponentPopupBuilder setKeyboardActions(List<? extends Pair<ActionListener, KeyStroke>> keyboardActions) { return this; }

  public JBPopup createPopup() {
    return new JBPopup() {};
  }
}
