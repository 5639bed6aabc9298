/*
 * Holds what is stored for one registered frontend document id: the document, its dispose callback
 * and the editor-binding flag.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document

internal data class DocumentEntry(
  val document: Document,
  val onBindingDispose: (() -> Unit)?,
  val bindEditors: Boolean,
)
