package com.jetbrains.rdserver.ui.feelLuckUi

interface FeelLuckyUiMarker {
  /**
   * The only member without a default, so every implementer must decide it.
   */
  fun maySkipModalDialog(): ModalDialogSilentOption
  fun mayShowPopup(): PopupShowOption = PopupShowOption.FallbackToDefault

  fun mayUseDefaultValueInMessageBox(): Boolean = false
}
