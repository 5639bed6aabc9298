/*
 * Settings page whose UI DSL panel is a single row holding a localized description label, with no
 * values bound to settings.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.layout.panel
import com.jetbrains.test.ide.TmsBundle

class TmsReferenceAttributesRootConfigurable :
  BoundConfigurable(TmsBundle.message("tms.code.reference.display.name")) {

  override fun createPanel(): DialogPanel {
    return panel {
      row {
        label(TmsBundle.message("tms.code.reference.description"))
      }
    }
  }
}
