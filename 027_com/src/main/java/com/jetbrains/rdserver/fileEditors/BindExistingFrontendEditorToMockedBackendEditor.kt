/*
 * Suspending extension that runs bindMockedBackendEditor under a write-intent read action and
 * returns the resulting editor id.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.application.writeIntentReadAction
import com.jetbrains.rd.ide.model.RdFileEditorId

suspend fun FrontendOwnedBackendEditorComposite.bindExistingFrontendEditorToMockedBackendEditor(frontendEditorId: String): RdFileEditorId {
  return writeIntentReadAction {
    bindMockedBackendEditor(frontendEditorId)
  }
}
