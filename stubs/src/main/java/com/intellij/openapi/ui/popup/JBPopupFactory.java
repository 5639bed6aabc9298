// Stand-in for the IDE host: makes popups; with no window a shown list popup prints its title and values, and nothing is chosen.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public ListPopup createListPopup(ListPopupStep step) {
    return new ListPopup() {
      @Override
      public void showInFocusCenter() {
        System.out.println("[" + step.getTitle() + "]");
        for (Object value : step.getValues()) System.out.println("  " + step.getTextFor(value));
      }

      @Override
      public void showInBestPositionFor(DataContext dataContext) {
        showInFocusCenter();
      }
    };
  }
}
