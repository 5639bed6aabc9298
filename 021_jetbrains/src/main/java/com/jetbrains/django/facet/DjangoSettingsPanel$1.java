/*
 * Validator for the project root field: check passes the field's current text to
 * DjangoSettingsPanel.access$100 and returns that result, throwing IllegalStateException rather
 * than returning null.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;

import org.jetbrains.annotations.NotNull;

class DjangoSettingsPanel$1 extends FacetEditorValidator {
  final DjangoSettingsPanel this$0;

  DjangoSettingsPanel$1(DjangoSettingsPanel this$0) {
    this.this$0 = this$0;
  }

  @Override
  @NotNull
  public ValidationResult check() {
    ValidationResult result = DjangoSettingsPanel.access$100(this$0.myProjectRootField.getText());
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/facet/DjangoSettingsPanel$1.check must not return null");
    }
    return result;
  }
}
