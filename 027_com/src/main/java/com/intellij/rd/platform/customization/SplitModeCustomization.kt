/*
 * An application-level service holding one volatile flag, which the split mode availability checks
 * and the restart entry point read.
 */
package com.intellij.rd.platform.customization

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.annotations.ApiStatus

@Service
@ApiStatus.Internal
class SplitModeCustomization {
  /**
   * Volatile, so a write on one thread is seen by readers on other threads.
   */
  @Volatile
  var isFrontendStartedFromBackend: Boolean = false

  companion object {
    val instance: SplitModeCustomization
      get() = ApplicationManager.getApplication().service()
  }
}
