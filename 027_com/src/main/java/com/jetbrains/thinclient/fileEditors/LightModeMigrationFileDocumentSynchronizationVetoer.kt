/*
 * Vetoes saving and reloading of documents that carry a migration phase: both checks read
 * DOCUMENT_MIGRATION_PHASE from the document's user data and allow the operation only when it is
 * absent or NotNeeded.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentSynchronizationVetoer
import com.intellij.openapi.vfs.VirtualFile

/**
 * Prevents [com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl] from synchronizing old client-side documents
 * with their corresponding PSI or VFS counterparts during migration.
 */
internal class LightModeMigrationFileDocumentSynchronizationVetoer : FileDocumentSynchronizationVetoer() {
  override fun maySaveDocument(document: Document, isSaveExplicit: Boolean): Boolean {
    val migrationPhase = document.getUserData(DOCUMENT_MIGRATION_PHASE) ?: return true
    // Identity comparison works because NotNeeded is a singleton object; Started and every Synced
    // instance both veto.
    return migrationPhase === DocumentMigrationPhase.NotNeeded
  }

  override fun mayReloadFileContent(file: VirtualFile, document: Document): Boolean {
    val migrationPhase = document.getUserData(DOCUMENT_MIGRATION_PHASE) ?: return true
    return migrationPhase === DocumentMigrationPhase.NotNeeded
  }
}
