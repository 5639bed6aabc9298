package com.jetbrains.thinclient.lux.actions

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.thinclient.lux.holders.LuxFrontendComponentHolder

/**
 * Whenever selection changes, selects the checkbox if the new holder's
 * highlighter has a color set, and deselects it otherwise.
 */
internal class HolderSelectionSync(private val checkBox: JBCheckBox) : Function1<LuxFrontendComponentHolder?, Unit> {
    override fun invoke(holder: LuxFrontendComponentHolder?) {

      if (holder == null) {
        checkBox.isSelected = false
        return
      }
      checkBox.isSelected = holder.panel?.highlighter?.color != null
    }
}
