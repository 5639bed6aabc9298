package com.jetbrains.rdserver.ui.feelLuckUi

/**
 * Whether a modal dialog may be skipped; each marker decides (no caller here names a value).
 */
enum class ModalDialogSilentOption
