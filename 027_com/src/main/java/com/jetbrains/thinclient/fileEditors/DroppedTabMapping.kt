/*
 * Maps an old editor composite to nothing: the before side returns the stored composite and the
 * after side is always null.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.fileEditor.impl.EditorComposite

internal class DroppedTabMapping(
  val oldComposite: EditorComposite,
) : TabMapping {
  override fun getCompositeBefore(): EditorComposite = oldComposite

  override fun getCompositeAfter(): EditorComposite? = null

  override fun toString(): String = "DroppedTabMapping(oldComposite=$oldComposite)"
}
