/*
 * Models a validation outcome as either the single Valid object or an Invalid carrying a
 * localizable message, with properties that read both cases the same way.
 */
package com.jetbrains.toolbox.api.ui.components

import com.jetbrains.toolbox.api.localization.LocalizableString

sealed class ValidationResult {

  val valid: Boolean
    get() = this is Valid

  val errorMessage: LocalizableString?
    get() = (this as? Invalid)?.message

  object Valid : ValidationResult()

  /**
   * Two Invalid results are equal when their messages are equal, and hashCode uses only the
   * message, so equality and hashing agree.
   */
  class Invalid(val message: LocalizableString) : ValidationResult() {

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as Invalid
      return message == other.message
    }

    override fun hashCode(): Int {
      return message.hashCode()
    }
  }
}
