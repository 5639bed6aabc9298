package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite

/**
 * How an editor tab maps across the light-mode migration: its composite before and after (null when there is none on
 * that side, e.g. a dropped tab).
 */
internal interface TabMapping {
  fun getCompositeBefore(): EditorComposite?

  fun getCompositeAfter(): EditorComposite?
}
