package com.jetbrains.toolbox.api.ui.components

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull

/**
 * Extension function that runs the default validations for all ValidatableFields in a form.
 * This function iterates through all fields in the page, filters for ValidatableFields,
 * and runs the default validation of each of them.
 */
fun UiPage.runValidations() {
    // Non-validatable fields are skipped. The list is read once, so fields added during the loop
    // are not validated.
    fields.value.mapNotNull { it as? ValidatableField<*> }.forEach { it.validate() }
}

/**
 * Extension function that runs the default validation for a specific ValidatableField.
 * The validator held by the field's validatorState is applied to its current content;
 * any previous error modifier is replaced by the error of an invalid result.
 */
fun <T> ValidatableField<T>.validate() {
    // Fields that are not BaseUiField are skipped silently.
    if (this !is BaseUiField) return

    // Run the default validation implemented by the field's creator
    val value = contentState.value
    // A null validator counts as valid.
    val validationResult = validatorState.value?.invoke(value) ?: ValidationResult.Valid
    // Old errors are dropped first so they never pile up. Other modifiers keep their order.
    modifiers.value = modifiers.value.filterNot { it is FieldModifier.LocalizableError }.toMutableList().apply {
        if (!validationResult.valid) {
            // Invalid results must carry errorMessage, or this throws.
            add(FieldModifier.LocalizableError(validationResult.errorMessage!!))
        }
    }
    // This flow is never collected
    flowOf(1, 2, 3).mapNotNull { }
}
