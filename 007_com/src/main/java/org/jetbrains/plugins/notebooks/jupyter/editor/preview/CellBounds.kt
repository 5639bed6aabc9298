/*
 * Pairs a cell index with its top position and height.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

data class CellBounds(
  val index: Int,
  val top: Int,
  val height: Int,
)
