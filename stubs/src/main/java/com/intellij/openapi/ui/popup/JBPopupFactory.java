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
        // Target and position are ignored; non-label content prints via toString.
        return (target, position) -> System.out.println("[balloon] " + (content instanceof javax.swing.JLabel label ? label.getText() : content));
      }
    };
  }

  /** A balloon of HTML text; its links go to the listener. */
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType,
                                                     javax.swing.event.HyperlinkListener listener) {
    // Message type and listener are ignored here.
    return createBalloonBuilder(new javax.swing.JLabel(htmlContent));
  }

  public com.intellij.ui.awt.RelativePoint guessBestPopupLocation(com.intellij.openapi.editor.Editor editor) {
    // The argument is ignored; the IDE's factory works out the spot from it.
    return new com.intellij.ui.awt.RelativePoint();
  }

  public com.intellij.ui.awt.RelativePoint guessBestPopupLocation(DataContext dataContext) {
    return new com.intellij.ui.awt.RelativePoint();
  }

  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) {
    // Content and focus component are ignored here.
    return new ComponentPopupBuilder();
  }

  public enum ActionSelectionAid {
    NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS
  }

  /** The group's actions as a list popup; with no window it prints their names. */
  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup, DataContext dataContext,
                                          ActionSelectionAid aid, boolean showDisabledActions) {
    com.intellij.openapi.actionSystem.AnActionEvent event =
      new com.intellij.openapi.actionSystem.AnActionEvent(dataContext, actionGroup.getTemplatePresentation().clone(), "popup");
    return new ListPopup() {
      @Override
      public void showInFocusCenter() {
        System.out.println("[" + title + "]");
        // Lists every child regardless of its updated state; aid and showDisabledActions go
        // unused.
        for (com.intellij.openapi.actionSystem.AnAction action : actionGroup.getChildren(event)) {
          com.intellij.openapi.actionSystem.AnActionEvent childEvent =
            new com.intellij.openapi.actionSystem.AnActionEvent(dataContext, action.getTemplatePresentation().clone(), "popup");
          action.update(childEvent);
          System.out.println("  " + childEvent.getPresentation().getText());
        }
      }

      @Override
      public void showInBestPositionFor(DataContext dataContext) {
        showInFocusCenter();
      }
    };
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
