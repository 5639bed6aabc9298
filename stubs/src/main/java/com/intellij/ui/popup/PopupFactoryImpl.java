// Stand-in for the IDE host: the popup factory's implementation.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.JBPopupFactory;

public class PopupFactoryImpl extends JBPopupFactory {
  private static final PopupFactoryImpl INSTANCE = new PopupFactoryImpl();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }
}
