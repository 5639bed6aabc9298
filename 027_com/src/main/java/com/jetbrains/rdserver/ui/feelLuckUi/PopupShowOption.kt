package com.jetbrains.rdserver.ui.feelLuckUi

/**
 * Whether a popup may be shown; by default the decision is left to the default behaviour.
 */
enum class PopupShowOption {
  FallbackToDefault
}
