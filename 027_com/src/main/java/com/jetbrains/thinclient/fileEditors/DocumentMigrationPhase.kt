package com.jetbrains.thinclient.fileEditors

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
