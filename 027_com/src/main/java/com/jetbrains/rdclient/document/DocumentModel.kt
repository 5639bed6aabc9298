/*
 * Pairs a remote document id with the synchronizer that belongs to that document.
 */
package com.jetbrains.rdclient.document

import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.RdDocumentId

data class DocumentModel(
  val documentId: RdDocumentId,
  val documentSynchronizer: DocumentSynchronizer
)
