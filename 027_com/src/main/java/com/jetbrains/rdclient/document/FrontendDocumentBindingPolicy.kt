package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.util.ThreeState

/**
 * Provides a possibility to disable frontend document binding.
 */
interface FrontendDocumentBindingPolicy {
  /**
   * Decides whether the [document] should be bound.
   */
  fun shouldBind(document: Document): ThreeState
}
