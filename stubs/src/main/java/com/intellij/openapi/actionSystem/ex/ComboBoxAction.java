// Stand-in for the IDE host: a toolbar action shown as a combo box button that opens a popup of actions.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.*;

public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
  protected abstract DefaultActionGroup createPopupActionGroup(JComponent button);

  protected DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext) {
    return createPopupActionGroup(button);
  }

  public JComponent createCustomComponent(Presentation presentation) {
    return new ComboBoxButton(this, presentation);
  }

  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    return createCustomComponent(presentation);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  /** The combo box's button, showing the presentation's text and icon. */
  public static class ComboBoxButton extends JButton {
    private final ComboBoxAction myAction;

    public ComboBoxButton(ComboBoxAction action, Presentation presentation) {
      super(presentation.getText(), presentation.getIcon());
      myAction = action;
    }

    protected boolean isArrowVisible(Presentation presentation) {
      return true;
    }
  }
}
