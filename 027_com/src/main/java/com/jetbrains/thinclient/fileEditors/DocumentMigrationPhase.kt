package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.util.Key

/**
 * Stored under DOCUMENT_MIGRATION_PHASE; the vetoer allows save and reload only for NotNeeded or
 * when no phase is set.
 */
internal sealed interface DocumentMigrationPhase {
  /**
   * Marks document migration as started, but not yet completed.
   */
  object Started : DocumentMigrationPhase

  /**
   * No document migration is needed for this document.
   */
  object NotNeeded : DocumentMigrationPhase

  /**
   * Document migration synchronization is completed for this document.
   *
   * @param modificationStamp The modification stamp associated with the synchronization.
   */
  class Synced(val modificationStamp: Long) : DocumentMigrationPhase
}

/**
 * The migration phase of a document, kept in its user data while the light-mode editors migrate.
 */
internal val DOCUMENT_MIGRATION_PHASE: Key<DocumentMigrationPhase> = Key.create("DOCUMENT_MIGRATION_PHASE")
