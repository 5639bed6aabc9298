// Stand-in for the IDE host: a toggle action shown as a check box on a toolbar.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ToggleAction;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class CheckboxAction extends ToggleAction {
  protected CheckboxAction() {
  }

  protected CheckboxAction(String text) {
    super(text);
  }

  protected CheckboxAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected CheckboxAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }
}
