package com.jetbrains.clones.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.clones.structures.TextCloneFragment
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.ListSelectionModel

/**
 * One tab of the Duplicates tool window: the fragments of a clone report in a list, the first one on the left of
 * the diff and the selected one on its right; selecting a fragment also opens it in the editor, highlighted.
 */
internal class ShowAllDuplicatesPanel(project: Project, fragments: List<TextCloneFragment>) : JPanel(BorderLayout()), Disposable {
    private val navigator = DuplicateNavigator(project)
    private val diffController = DiffController(project, this)
    private val ranges: List<RangeMarker?> = fragments.map { it.rangeMarker() }
    private val list = JList(fragments.map { "${it.file.presentableName}: ${it.lines.first}-${it.lines.last}" }.toTypedArray()).apply {
        selectionMode = ListSelectionModel.SINGLE_SELECTION
    }

    init {
        Disposer.register(this, navigator)
        ranges.firstOrNull()?.let { diffController.setLeft(it, fragments.first().file.presentableName) }
        list.addListSelectionListener {
            if (it.valueIsAdjusting) return@addListSelectionListener
            val index = list.selectedIndex
            val range = ranges.getOrNull(index) ?: return@addListSelectionListener
            diffController.setRight(range, fragments[index].file.presentableName)
            navigator.highlightAndNavigate(range)
        }
        add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(list), diffController.component), BorderLayout.CENTER)
    }

    private fun TextCloneFragment.rangeMarker(): RangeMarker? {
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
        return document.createRangeMarker(fragment.textRange.startOffset, fragment.textRange.endOffset)
    }

    fun getPreferredFocusableComponent(): JComponent = list

    override fun dispose() {
    }
}
