package com.jetbrains.rd.ide.document

import com.jetbrains.rd.ide.model.RdDocumentVersion

/**
 * The version of a document before its first change; the first change goes to version 1.
 */
val initialDocVersion: RdDocumentVersion = RdDocumentVersion(0, 0L)
