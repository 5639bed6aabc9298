package org.jetbrains.plugins.notebooks.jupyter.editor.preview

/**
 * Resource paths of the HTML templates for the preview and for errors.
 */
private const val PREVIEW_HTML_TEMPLATE = "/templates/notebookPreview.html"
private const val ERROR_HTML_TEMPLATE = "/templates/error.html"
private const val MAX_RELOAD_COUNT = 30
private const val BASE_FONT_SIZE = 12.0
