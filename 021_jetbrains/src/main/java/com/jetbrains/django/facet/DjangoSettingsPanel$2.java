/*
 * Validator for the settings file field: check hands DjangoSettingsPanel.access$300 the owning
 * panel, the label "settings file" and the field's text, and fails with IllegalStateException if
 * that yields null.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;

import org.jetbrains.annotations.NotNull;

class DjangoSettingsPanel$2 extends FacetEditorValidator {
  final DjangoSettingsPanel this$0;

  DjangoSettingsPanel$2(DjangoSettingsPanel this$0) {
    this.this$0 = this$0;
  }

  @Override
  @NotNull
  public ValidationResult check() {
    ValidationResult result = DjangoSettingsPanel.access$300(this$0, "settings file", this$0.mySettingsFileField.getText());
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/django/facet/DjangoSettingsPanel$2.check must not return null");
    }
    return result;
  }
}
