package com.jetbrains.toolbox.api.ui.components

import com.jetbrains.toolbox.api.localization.LocalizableString

/** Something shown with a field. */
sealed class FieldModifier {
    /** The field's validation error. */
    class LocalizableError(val message: LocalizableString) : FieldModifier()
}
