/*
 * Decides whether the split mode entry is offered; each availability check of the status bar
 * widget factory calls it.
 */
package com.intellij.rd.platform.customization.splitMode

import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.rd.platform.customization.SplitModeCustomization

/**
 * True only in an internal-mode monolith application whose shared flag is still false.
 */
fun isRunSplitAvailable(): Boolean{
  return ApplicationManager.getApplication().isInternal &&
         !SplitModeCustomization.instance.isFrontendStartedFromBackend &&
         IdeProductMode.isMonolith()
}
