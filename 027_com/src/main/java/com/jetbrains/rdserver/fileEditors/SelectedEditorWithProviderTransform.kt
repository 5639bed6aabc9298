/*
 * Gives a composite's selected-editor flow, or a flow of one null without a composite.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite

import kotlinx.coroutines.flow.flowOf

fun selectedEditorWithProviderTransform(composite: EditorComposite?) =
  composite?.selectedEditorWithProvider ?: flowOf(null)
