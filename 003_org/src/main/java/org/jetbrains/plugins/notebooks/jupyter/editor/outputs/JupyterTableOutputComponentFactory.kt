/*
 * Turns a Jupyter table output key into a table component shown under a notebook cell.
 * createComponent builds the component and decides whether table data may load asynchronously from
 * the running kernel. That decision needs the key's execution count, its loadAsync flag and
 * whether the cell already produced output in the current session. match and updateComponent keep
 * an existing component only when its key is equal, and then refresh just its gutter painter.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.JupyterTableOutputComponent
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.hasOutputInCurrentSession
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.tryLoadTableDataFromRuntime
import org.jetbrains.plugins.notebooks.tables.panel.PrepareForOuterScrollPane
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputComponentFactory

internal class JupyterTableOutputComponentFactory :
  NotebookOutputComponentFactory<JupyterTableOutputComponent, JupyterTableOutputDataKey> {
  override val componentClass = JupyterTableOutputComponent::class.java

  override val outputDataKeyClass = JupyterTableOutputDataKey::class.java

  /**
   * Equality follows JupyterTableOutputDataKey.equals, so keys that differ only in cellPointer or
   * interval still match as SAME; this factory never returns COMPATIBLE.
   */
  override fun match(component: JupyterTableOutputComponent, outputDataKey: JupyterTableOutputDataKey) =
    when {
      component.dataKey == outputDataKey -> Match.SAME
      else -> Match.NONE
    }

  /**
   * Only the gutter painter is refreshed here; the table data added at creation is left as it is.
   */
  override fun updateComponent(editor: EditorImpl, component: JupyterTableOutputComponent, outputDataKey: JupyterTableOutputDataKey) {
    updateGutterPainter(outputDataKey, getGutterPainter(component))
  }

  override fun createComponent(editor: EditorImpl, output: JupyterTableOutputDataKey): CreatedComponent<JupyterTableOutputComponent>? {
    // Without a project, for example in an editor not tied to one, no component is created and
    // null is returned.
    val project = editor.project ?: return null

    val jupyterTableOutputComponent = JupyterTableOutputComponent(editor)

    // A key with an execution count is treated as an execution result; a null count marks output
    // without one.
    val isOutputResult = output.executionCount != null

    val notebookFile = runReadAction { editor.getNotebook() }

    // This check needs the notebook file read above and the key's cell pointer, so it must run
    // after that read.
    val hasOutputInCurrentSession = hasOutputInCurrentSession(project, notebookFile, output.cellPointer)

    val canLoadDataFromRuntime = output.executionCount.tryLoadTableDataFromRuntime(hasOutputInCurrentSession)
    // Async loading is requested only when runtime loading is allowed and the key itself asks for
    // it; if either is false, the table is filled from the key's own data.
    jupyterTableOutputComponent.addData(
      editor,
      output,
      canLoadDataFromRuntime && output.loadAsync,
      isOutputResult,
      PrepareForOuterScrollPane
    )

    // The copy lambda reads the component's dataKey when it is called rather than capturing it
    // now, and gives an empty string when that key is null.
    return CreatedComponent(
      jupyterTableOutputComponent,
      WidthStretching.STRETCH_AND_SQUEEZE,
      createGutterPainter(output),
      isOutputExpanded = true,
      isOutputFromTheSameKernelSession = true,
      getCopyableText = { jupyterTableOutputComponent.dataKey?.contentForDiffing.orEmpty() },
    )
  }
}
