package com.jetbrains.toolbox.api.ui.components

import kotlinx.coroutines.flow.MutableStateFlow

/** A field of a [UiPage]; its modifiers (such as a validation error) are shown with it. */
abstract class BaseUiField {
    val modifiers: MutableStateFlow<List<FieldModifier>> = MutableStateFlow(emptyList())
}
