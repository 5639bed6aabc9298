/*
 * Skips leading selected-editor values that match the predicate and maps the rest latest-wins
 * through the mapper; a null composite yields one null.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite

import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

fun specialSelectionTransform(composite: EditorComposite?) =
  composite?.selectedEditorWithProvider
    ?.dropWhile(selectionFlowPredicate(composite))
    ?.mapLatest(selectionFlowMapper(composite))
  ?: flowOf(null)
