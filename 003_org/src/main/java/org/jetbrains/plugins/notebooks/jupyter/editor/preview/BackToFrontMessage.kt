package org.jetbrains.plugins.notebooks.jupyter.editor.preview

/**
 * A message the IDE sends to the notebook's web front end; [type] names it for the front end.
 */
interface BackToFrontMessage {
  val type: String
}
