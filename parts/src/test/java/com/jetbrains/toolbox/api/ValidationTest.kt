/*
 * Checks runValidations on a UiPage with two fields of a test-local kind: one whose validator
 * rejects blank text, and one with no validator. HostField keeps its content and its validator in
 * state flows. After each run, the test reads each field's modifiers to see which error markers
 * the run left on it.
 */
package com.jetbrains.toolbox.api

import com.jetbrains.toolbox.api.localization.LocalizableString
import com.jetbrains.toolbox.api.ui.components.BaseUiField
import com.jetbrains.toolbox.api.ui.components.FieldModifier
import com.jetbrains.toolbox.api.ui.components.UiPage
import com.jetbrains.toolbox.api.ui.components.ValidatableField
import com.jetbrains.toolbox.api.ui.components.ValidationResult
import com.jetbrains.toolbox.api.ui.components.runValidations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ValidationTest {
  /**
   * A LocalizableString that overrides nothing; it is compared by identity below.
   */
  private val required = object : LocalizableString {}

  private class HostField(validator: ((String) -> ValidationResult)?) : BaseUiField(), ValidatableField<String> {
    override val contentState = MutableStateFlow("")
    /**
     * A null validator state is how a field goes without validation.
     */
    override val validatorState: StateFlow<((String) -> ValidationResult)?> = MutableStateFlow(validator)
  }

  /** A page's validation marks an invalid field with one error (not one per run), drops the error once the content is
   *  valid, and treats a field without a validator as valid. */
  @Test
  fun pageValidationMarksAndClearsFieldErrors() {
    val host = HostField { if (it.isBlank()) ValidationResult.Invalid(required) else ValidationResult.Valid }
    val free = HostField(null)
    val page = object : UiPage() {
      override val fields = MutableStateFlow(listOf<BaseUiField>(host, free))
    }

    page.runValidations()
    // Runs a second time on unchanged content, so the next assertion shows the error is not added
    // again on each run.
    page.runValidations()
    assertEquals(1, host.modifiers.value.size)
    // The single modifier is an error carrying the same message object that the validator
    // returned.
    assertSame(required, (host.modifiers.value.single() as FieldModifier.LocalizableError).message)
    assertEquals(emptyList<FieldModifier>(), free.modifiers.value)

    // Non-blank content makes the validator return Valid, so the next run has to remove the
    // earlier error.
    host.contentState.value = "example.org"
    page.runValidations()
    assertEquals(emptyList<FieldModifier>(), host.modifiers.value)
  }
}
