/*
 * Validator for the manage script field: check calls the owning panel's validateFile with the
 * label "manage script" and the field's text, and throws IllegalStateException instead of
 * returning null.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;

import org.jetbrains.annotations.NotNull;

class DjangoSettingsPanel$3 extends FacetEditorValidator {
  final DjangoSettingsPanel this$0;

  DjangoSettingsPanel$3(DjangoSettingsPanel this$0) {
    this.this$0 = this$0;
  }

  @Override
  @NotNull
  public ValidationResult check() {
    ValidationResult result = this$0.validateFile("manage script", this$0.myManageScriptField.getText());
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/facet/DjangoSettingsPanel$3.check must not return null");
    }
    return result;
  }
}
