// Stand-in for the IDE host: makes popups; with no window a shown list popup prints its title and values, and nothing is chosen.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder();
  }

  public enum ActionSelectionAid {
    NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS
  }

  /** The group's actions as a list popup; with no window it prints their names. */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions) {
    AnActionEvent event = new AnActionEvent(dataContext, actionGroup.getTemplatePresentation().clone(), "popup");
    return new ListPopup() {
      @Override
      public void showInFocusCenter() {
        System.out.println("[" + title + "]");
        for (AnAction action : actionGroup.getChildren(event)) {
          AnActionEvent childEvent = new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), "popup");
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
