package com.jetbrains.toolbox.api.ui.components

import kotlinx.coroutines.flow.StateFlow

/** A field whose content its validator checks. */
interface ValidatableField<T> {
    val contentState: StateFlow<T>

    val validatorState: StateFlow<((T) -> ValidationResult)?>
}
