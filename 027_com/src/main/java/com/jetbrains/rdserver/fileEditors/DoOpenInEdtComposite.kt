/*
 * Waits until an existing composite is available, then asks the session's backend file editor host
 * to open that composite on the client with the given options.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions

internal suspend fun doOpenInEdtComposite(
  existingComposite: EditorComposite,
  guestFileEditorManager: GuestFileEditorManager,
  options: FileEditorOpenOptions
) {
  existingComposite.waitForAvailable()
  BackendFileEditorHost.getInstance(guestFileEditorManager.session).requestEditorOpeningOnClient(
    existingComposite, options)
}
