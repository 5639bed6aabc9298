package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.editor.Document

/**
 * Holds the mapping between the old document and the corresponding document in the new project.
 *
 * @property oldDocument The original document from the client-side project.
 * @property newDocument The corresponding document in the host-side project.
 * @property needMigration True if [oldDocument] needs to be migrated to [newDocument].
 */
internal class DocumentMappings(val oldDocument: Document, val newDocument: Document, val needMigration: Boolean) {
  /**
   * Plain class rather than a data class, so two mappings are equal only when they are the same
   * instance.
   */
  override fun toString(): String =
    "DocumentMappings(oldDocument=$oldDocument, newDocument=$newDocument, needMigration=$needMigration)"
}
