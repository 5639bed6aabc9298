/*
 * Lets a control carry validation rules, given as a Boolean check, an error string or a full
 * ValidationCheckResult. Each simpler overload wraps its check in the richer form and passes it on
 * until it reaches ValidationRule. tryAddRule then appends that rule to one ValidationRules list
 * stored as an extension on the control. Overloads for value properties also make each change of
 * the watched property fire revalidate with ValueChanged. Every overload returns the same control,
 * so calls can be chained.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationTrigger
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationRuleWithProperty
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationRules
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/**
 * A true result from validate means the value is invalid: the error text is returned, otherwise an
 * empty string.
 */
fun<TControlType : BeControlWithValidation> TControlType.withValidationRule(lifetime: Lifetime, validate: () -> Boolean, error: String, states: ValidationStates = ValidationStates.validationError, checkFirstValue: Boolean = true): TControlType {
  return withValidationRule(lifetime, {
    if (validate()) error
    else ""
  }, states, checkFirstValue)
}

/**
 * The string becomes the result's text with a null second argument and the given states; an empty
 * string is what the Boolean overload yields for a passing check.
 */
fun<TControlType : BeControlWithValidation> TControlType.withValidationRule(lifetime: Lifetime, validate: () -> String, states: ValidationStates = ValidationStates.validationError, checkFirstValue: Boolean = true): TControlType {
  return withValidationRule(lifetime, { ValidationCheckResult(validate(), null, states) }, checkFirstValue)
}

fun<TControlType : BeControlWithValidation> TControlType.withValidationRule(lifetime: Lifetime, validate: () -> ValidationCheckResult, checkFirstValue: Boolean = true): TControlType {
  return withValidationRule(lifetime, ValidationRule(validate, checkFirstValue))
}

/**
 * Returns the receiver itself so that several rules can be chained on one control.
 */
fun<TControlType : BeControlWithValidation> TControlType.withValidationRule(lifetime: Lifetime, rule: ValidationRule): TControlType {
  tryAddRule(this, lifetime, rule)
  return this
}

/**
 * The cast requires the control to be an RdBindableBase. The "BeValidation" key means
 * ValidationRules is built once per control, with the lifetime of that first call, and every later
 * rule is appended to the same list.
 */
private fun<T : BeControlWithValidation> tryAddRule(control: T, lifetime: Lifetime, rule: ValidationRule) {
  (control as RdBindableBase).getOrCreateExtension("BeValidation") { ValidationRules(control, lifetime) }.rules.add(rule)
}

fun<TControlType : BeControlWithValidationOnProperty, TValue> TControlType.withValidationRule(lifetime: Lifetime, getRule: (IProperty<TValue>) -> ValidationRuleWithProperty<TValue>, getPropertyForRule: ((TControlType) -> IProperty<TValue>)? = null) : TControlType {
  var propertyForRule = getPropertyForRule?.invoke(this)
  // Editable text controls go through the text overload below, which ties revalidation to the
  // control's text. The rule is built on the given property if there is one, else on the text.
  if (this is BeControlWithEditableText) {
    return withValidationRule(lifetime) {
      getRule((propertyForRule ?: this.text) as IProperty<TValue>) as ValidationRule
    } as TControlType
  }

  // A control that has no editable text and gets no property has no value to watch, so no rule is
  // added.
  if (propertyForRule == null) {
    return this
  }

  // Every change of the property asks the control to revalidate for as long as the lifetime lasts.
  propertyForRule.advise(lifetime) {
    this.revalidate.fire(ValidationTrigger.ValueChanged)
  }

  tryAddRule(this, lifetime, getRule(propertyForRule) as ValidationRule)
  return this
}

fun<TControlType : BeControlWithValidationOnProperty, TValue> TControlType.withValidationRule(lifetime: Lifetime, validate: (TValue) -> ValidationCheckResult, getPropertyForRule: ((TControlType) -> IProperty<TValue>)? = null, checkFirstValue: Boolean = true) : TControlType {
  return withValidationRule(lifetime, { ValidationRuleWithProperty(it, validate, checkFirstValue) }, getPropertyForRule)
}

fun<TControlType : BeControlWithValidationOnProperty, TValue> TControlType.withValidationRule(lifetime: Lifetime, validateWithErrorText: (TValue) -> String, validationStates: ValidationStates = ValidationStates.validationError, getPropertyForRule: ((TControlType) -> IProperty<TValue>)? = null, checkFirstValue: Boolean = true) : TControlType {
  return withValidationRule(lifetime, { ValidationCheckResult(validateWithErrorText(it), null, validationStates) }, getPropertyForRule, checkFirstValue)
}

/**
 * As in the plain overload, a true result from validate means an error and yields errorMessage.
 */
fun<TControlType : BeControlWithValidationOnProperty, TValue> TControlType.withValidationRule(lifetime: Lifetime, validate: (TValue) -> Boolean, errorMessage: String, validationStates: ValidationStates = ValidationStates.validationError, getPropertyForRule: ((TControlType) -> IProperty<TValue>)? = null, checkFirstValue : Boolean = true) : TControlType {
  return withValidationRule(lifetime, { if (validate(it)) errorMessage else "" }, validationStates, getPropertyForRule, checkFirstValue)
}

fun<TControlType : BeControlWithEditableText> TControlType.withValidationRule(lifetime: Lifetime, getRule: (IProperty<String>) -> ValidationRule)
  = this.let { control ->
  val text = control.text
  // Text edits trigger revalidation. The rule is then registered through the plain ValidationRule
  // overload.
  text.advise(lifetime) {
    control.revalidate.fire(ValidationTrigger.ValueChanged)
  }
  control.withValidationRule(lifetime, getRule(text))
}
