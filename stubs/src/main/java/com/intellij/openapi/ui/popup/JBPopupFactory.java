// Stand-in for the IDE host: makes popups; with no window a shown list popup prints its title and values, and nothing is chosen.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** Without a window a shown balloon prints its text. */
  public BalloonBuilder createBalloonBuilder(javax.swing.JComponent content) {
    return new BalloonBuilder() {
      @Override public BalloonBuilder setFadeoutTime(long fadeoutTime) { return this; }
      @Override public BalloonBuilder setFillColor(java.awt.Color color) { return this; }
      @Override public Balloon createBalloon() {
        return (target, position) -> System.out.println("[balloon] " + (content instanceof javax.swing.JLabel label ? label.getText() : content));
      }
    };
  }

  public com.intellij.ui.awt.RelativePoint guessBestPopupLocation(DataContext dataContext) {
    return new com.intellij.ui.awt.RelativePoint();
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
