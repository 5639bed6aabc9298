/*
 * Looks up a model document extension by type, and formats document changes and editor events for
 * logs using lengths and an equality flag instead of the text itself.
 */
package com.jetbrains.rd.ide.document

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.event.DocumentEvent
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.RdDocumentChange

public inline fun <reified TExtension : DocumentExtension> DocumentSynchronizer.getExtension(): TExtension? {
  val extensions = modelDocument.extensions.filterIsInstance<TExtension>()
  // Duplicates are logged as an error but do not stop the call; the first match is returned, or
  // null when none exists.
  if (extensions.size > 1) {
    Logger.getInstance("com.jetbrains.rd.ide.document").error(
      "Document has duplicates of an extension of type ${TExtension::class.java}")
  }

  return extensions.firstOrNull()
}

/**
 * Shows only lengths and whether old and new text match, never the text.
 */
private fun RdDocumentChange.printSafeData(): String {
  return "${this::class.java.name}(documentId=${documentId} offset=${offset} " +
         "oldText.length=${oldText.length} newText.length=${newText.length} " +
         "[oldText==newText]=${oldText == newText} " +
         "isWholeTextReplaced=$isWholeTextReplaced])"
}

private fun DocumentEvent.printSafeData(): String {
  return "${javaClass.name}(Offset: $offset, oldFragment.length: '${oldFragment.length}, newFragment.length: '${newFragment.length}', [oldFragment==newFragment]=${oldFragment == newFragment} isWholeTextReplaced=$isWholeTextReplaced)"
}
