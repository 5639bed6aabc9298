package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

/**
 * The raster image formats of a display_data / execute_result output (its image/png and image/jpeg data).
 */
enum class JupyterOutputImageFormats {
  PNG,
  JPEG
}
