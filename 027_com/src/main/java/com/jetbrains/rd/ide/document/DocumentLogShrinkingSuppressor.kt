package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentVersion

/**
 * Registered with [DocumentLog.registerSuppressor]: while one of them answers false, a document log that
 * considers the global suppressors keeps its changes up to that version.
 */
fun interface DocumentLogShrinkingSuppressor {
    fun canShrink(documentVersion: RdDocumentVersion): Boolean
}
