/*
 * Creates the file-level logger whose category is the BackendPatchDocumentItemHandler class.
 */
package com.jetbrains.rdserver.document

import com.intellij.openapi.diagnostic.logger

private val logger = logger<BackendPatchDocumentItemHandler>()
