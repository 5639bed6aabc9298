package com.jetbrains.toolbox.api.ui.components

import kotlinx.coroutines.flow.StateFlow

/** A page of fields that the launcher app shows for a plug-in. */
abstract class UiPage {
    abstract val fields: StateFlow<List<BaseUiField>>
}
