/*
 * Holds the file name of the notebook preview HTML template.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

internal const val TEMPLATE_FILE = "notebookPreview.html"
