package com.jetbrains.django;

import com.jetbrains.python.FunctionParameter;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters of Django functions that the code reads arguments of: position (or POSITION_NOT_SUPPORTED) and keyword.
 */
public enum DjangoFunctionParams implements FunctionParameter {
  FOREIGN_KEY_TO(0, "to"),
  MANY_TO_MANY_THROUGH(POSITION_NOT_SUPPORTED, "through"),
  // View.as_view(**initkwargs)
  AS_VIEW_TEMPLATE_NAME(POSITION_NOT_SUPPORTED, "template_name"),
  // formset_factory(form, formset=BaseFormSet, ...)
  FORMSET_FACTORY_FORM(0, "form"),
  FORMSET_FACTORY_FORMSET(1, "formset"),
  // modelform_factory(model, form=ModelForm, ...) and modelformset_factory(model, form=ModelForm, formfield_callback=None, formset=BaseModelFormSet, ...)
  MODEL_FORM_FORMSET_FORM(1, "form"),
  MODEL_FORMSET_FORMSET(3, "formset");

  private final int myPosition;
  @NotNull
  private final String myName;

  DjangoFunctionParams(int position, @NotNull String name) {
    myPosition = position;
    myName = name;
  }

  @Override
  public int getPosition() {
    return myPosition;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }
}
