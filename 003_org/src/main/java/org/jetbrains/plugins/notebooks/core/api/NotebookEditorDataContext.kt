@file:JvmName("NotebookEditorDataContext")
package org.jetbrains.plugins.notebooks.core.api

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.visualization.EDITORS_WITH_OFFSETS_DATA_KEY

/**
 * The notebook editor of the context: its editor, else the first of its editors with offsets; null when neither is a notebook's
 * (an editor implementation).
 */
fun DataContext.getAnyEditor(): EditorImpl? =
  (CommonDataKeys.EDITOR.getData(this) ?: EDITORS_WITH_OFFSETS_DATA_KEY.getData(this)?.firstOrNull()?.first) as? EditorImpl

@JvmName("anyEditorOf")
fun getAnyEditor(dataContext: DataContext): EditorImpl? = dataContext.getAnyEditor()
