// Stand-in for the IDE host: checks a component's input and keeps the problem found.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.util.function.Supplier;

public class ComponentValidator {
  private Supplier<? extends ValidationInfo> myValidator;
  private ValidationInfo myInfo;

  public ComponentValidator(Disposable parentDisposable) {
  }

  public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  /** Checks the field again on every change of its text. */
  public ComponentValidator andRegisterOnDocumentListener(javax.swing.text.JTextComponent field) {
    field.getDocument().addDocumentListener(new com.intellij.ui.DocumentAdapter() {
      @Override
      protected void textChanged(javax.swing.event.DocumentEvent e) {
        revalidate();
      }
    });
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    return this;
  }

  public void revalidate() {
    if (myValidator != null) updateInfo(myValidator.get());
  }

  public void updateInfo(ValidationInfo info) {
    myInfo = info;
  }

  public ValidationInfo getValidationInfo() {
    return myInfo;
  }
}
