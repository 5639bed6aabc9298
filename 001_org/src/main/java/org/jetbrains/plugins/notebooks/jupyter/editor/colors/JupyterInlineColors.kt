@file:JvmName("JupyterInlineColors")

package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * The values painted at line ends while a notebook is debugged; nothing is drawn unless a scheme sets it.
 */
val INLINE_VALUES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("JUPYTER_INLINE_VALUES")
