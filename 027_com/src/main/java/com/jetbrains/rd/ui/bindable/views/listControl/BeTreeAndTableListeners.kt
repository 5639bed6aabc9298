/*
 * Connects a Swing tree or tree-table view to its BeTreeGrid view model through listeners and
 * one-time component setup. Expansion, selection, clicks, Enter, focus and space-bar checkbox
 * toggles go into the model, either as writes to a node's line properties or as fired model
 * signals. The model's focus signal goes the other way and asks the component for focus. Expansion
 * and selection writes pass through an UpdateFlagOnItem guard keyed by node. Other helpers handle
 * scrolling, speed search built from first-column text, and a filtering search field.
 */
package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.SpeedSearchComparator
import com.intellij.ui.TableUtil
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.TreeTableSpeedSearch
import com.intellij.ui.speedSearch.SpeedSearch
import com.intellij.ui.speedSearch.SpeedSearchSupply
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeSpeedSearch
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.DoubleClickBehavior
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.UpdateFlagOnItem
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.valueOrDefault

import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionListener

import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.event.TreeWillExpandListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * Space-bar listener that toggles the checkbox of every selected row and then consumes the key
 * event.
 */
fun toggleCheckboxOnSpaceBar(): KeyListener = object : KeyAdapter() {
    fun isToggleEvent(component:JComponent, e: KeyEvent) : Boolean {
        // Space counts as a toggle only while getSupply returns null for the component, so a space
        // typed into a speed search is left alone.
        return e.keyCode == KeyEvent.VK_SPACE && SpeedSearchSupply.getSupply(component) == null
    }

    override fun keyPressed(e: KeyEvent) {
        // The returned component is used for the speed-search check and for repainting, and the
        // tree supplies the selection paths.
        val (component, tree) = getComponentAndTree(e.source)

        if (isToggleEvent(component, e)) {

            // selectionPaths is null when nothing is selected; then nothing toggles, but the space
            // is still consumed. Each last path component is cast to DefaultMutableTreeNode, and
            // the cast throws for any other node type.
            tree.selectionPaths?.forEach {
                val node = it.lastPathComponent as DefaultMutableTreeNode

                toggle(node)
                component.repaint()
            }

            e.consume()
            component.repaint()
        }
    }
}

/**
 * Uses only the first BeCheckbox under the row's line. It returns false when the row has no
 * checkbox or the checkbox is not visible, and an unset visibility counts as Visible. A null value
 * counts as false, so null becomes true and true becomes false.
 */
private fun toggle(o: DefaultMutableTreeNode): Boolean {
    val gridLine = o.line
    val checkbox: BeCheckbox = gridLine.descendantsOfType<BeCheckbox>().firstOrNull() ?: return false
    return if (checkbox.visible.valueOrDefault(ControlVisibility.Visible) == ControlVisibility.Visible) {
        val toggled = checkbox.property.value ?: false
        checkbox.property.value = toggled.not()
        true
    } else {
        false
    }
}


/**
 * A false return means the double click was not handled. This happens when no node is under the
 * pointer, or when the node has children and the behavior is DEFAULT_IDE. For example, under
 * DEFAULT_IDE a leaf navigates, while a row with 3 children does not.
 */
fun navigateOnDoubleClick(doubleClickBehavior: DoubleClickBehavior, navigateOverride: ((MouseEvent) -> Unit)? = null): DoubleClickListener {
    return object : DoubleClickListener() {
        override fun onDoubleClick(event: MouseEvent): Boolean {
            val node = findTreeNodeByEvent(event) ?: return false
            if (node.childCount > 0 && doubleClickBehavior == DoubleClickBehavior.DEFAULT_IDE) {
                return false
            }

            event.consume()
            // invoke returns a non-null Unit, so the line's signal fires only when no override was
            // given.
            navigateOverride?.invoke(event) ?: node.line.signal.fire()
            return true
        }


        /**
         * Only TreeTable and Tree sources are searched. Any other source, or a node that is not a
         * DefaultMutableTreeNode, gives null.
         */
        private fun findTreeNodeByEvent(e: MouseEvent): DefaultMutableTreeNode? =
            when (val source = e.source) {
                is TreeTable -> source.nodeAtPoint(e.point) as? DefaultMutableTreeNode
                is Tree -> source.nodeAtPoint(e.point) as? DefaultMutableTreeNode
                else -> null
            }
    }
}



/**
 * The model's isExpanded is written before the tree actually expands or collapses the node.
 */
fun sendExpandToModel(updateFromUi: UpdateFlagOnItem<DefaultMutableTreeNode>, logger: Logger) : TreeWillExpandListener =
    object : TreeWillExpandListener {
        override fun treeWillExpand(event: TreeExpansionEvent) {
            setExpanded(event.path.lastPathComponent, true)
        }

        override fun treeWillCollapse(event: TreeExpansionEvent) {
            setExpanded(event.path.lastPathComponent, false)
        }

        private fun setExpanded(inputNode: Any?, isExpanded: Boolean) {
            val node = inputNode as DefaultMutableTreeNode
            // The write runs inside the guard passed as updateFromUi, keyed by this node.
            updateFromUi.ignoreOnReentrancy(node) {
                // do not update root
                if (node.isRoot) {
                    return@ignoreOnReentrancy
                }

                // Checking the trace level first means the log string is only built when tracing
                // is on.
                if (logger.isTraceEnabled()) logger.trace("setExpanded (" +  node.toLog() + ") : $isExpanded")
                node.line.isExpanded.set(isExpanded)
            }
        }
    }

fun sendSelectionToModel(updateFromUi: UpdateFlagOnItem<DefaultMutableTreeNode>, logger: Logger) : TreeSelectionListener =
    object : TreeSelectionListener {
        // e.paths holds both added and removed paths, and isAddedPath(i) tells them apart. Moving
        // the selection from A to B gives two entries: A removed, which sets isSelected false, and
        // B added, which sets it true.
        override fun valueChanged(e: TreeSelectionEvent?) {
            if (e == null) return
            if (logger.isTraceEnabled()) logger.trace("changed " + e.toLog())
            for (i in 0 until e.paths.size) {
                updateModelSelection(e.paths[i], e.isAddedPath(i))
            }
        }

        private fun updateModelSelection(path: TreePath, isSelected: Boolean) {
            val node = path.lastPathComponent as DefaultMutableTreeNode
            updateFromUi.ignoreOnReentrancy(node) {
                if (logger.isTraceEnabled()) logger.trace("updateModelSelection set (" + node.toLog() + "), isSelected: $isSelected")
                node.line.isSelected.set(isSelected)
            }
        }
    }

/**
 * scrollPathToVisible ignores a null path, so an event with no new lead path, or a null event,
 * scrolls nothing.
 */
fun autoScrollToSelection(tree: Tree) : TreeSelectionListener =
    object : TreeSelectionListener {
        override fun valueChanged(e: TreeSelectionEvent?) {
            tree.scrollPathToVisible(e?.newLeadSelectionPath)
        }
    }


/**
 * Scrolls to the last visible row after inserts, removals and structure changes, but not after
 * node changes.
 */
fun autoScrollToEnd(tree: Tree): TreeModelListener =
    object : TreeModelListener {
        private fun scrollToEnd() {
            // In an empty tree the row is -1. getPathForRow then returns null and nothing scrolls.
            val row = tree.rowCount - 1
            val lastRowPath = tree.getPathForRow(row)
            tree.scrollPathToVisible(lastRowPath)
        }

        override fun treeNodesRemoved(e: TreeModelEvent?) {
            scrollToEnd()
        }

        override fun treeStructureChanged(e: TreeModelEvent?) {
            scrollToEnd()
        }

        override fun treeNodesInserted(e: TreeModelEvent?) {
            scrollToEnd()
        }

        override fun treeNodesChanged(e: TreeModelEvent?) {}
    }




/**
 * A focus signal from the model asks for focus only when the component does not already have it.
 * The focus target comes from IdeFocusManager, not from the component directly.
 */
fun JComponent.enableStartEditingOnFocus(viewModel: BeTreeGrid, lifetime: Lifetime) {
    viewModel.focus.advise(lifetime) {
        val ideFocusManager = IdeFocusManager.getGlobalInstance()
        if (!hasFocus()) {
            ideFocusManager.getFocusTargetFor(this)?.requestFocusInWindow()
        }
    }

    //soft remove table cell editor when losing focus
    putClientProperty("terminateEditOnFocusLost", true)

    //on ESC stop editing instead of cancelling it
    actionMap.put("doCancel", object : AbstractAction() {
        // ESC commits the editor's current value through stopCellEditing instead of discarding it.
        // Components that are neither a TreeTable nor a JTree get an action that does nothing.
        override fun actionPerformed(e: ActionEvent) {
            when (val component = this@enableStartEditingOnFocus) {
                is TreeTable -> component.cellEditor?.stopCellEditing()
                is JTree -> component.cellEditor?.stopCellEditing()
            }
        }
    })
}


/**
 * Fires the model's mouseClicked on the release of a single action click with no selection
 * modifier held, when the event has not been consumed.
 */
fun sendMouseClickToModel(viewModel: BeTreeGrid): MouseAdapter {
    return object : MouseAdapter() {
        override fun mouseReleased(e: MouseEvent?) {
            if (e == null || ((UIUtil.isActionClick(e, MouseEvent.MOUSE_RELEASED) && !UIUtil.isSelectionButtonDown(e)) && !e.isConsumed)) {
                if (e?.clickCount != 1) return
                val tree = e.component as? JTree
                if (tree != null) {
                    val path: TreePath? = tree.getClosestPathForLocation(e.x, e.y)
                    if (path != null) {
                        val bounds = tree.getPathBounds(path)
                        // A click left of the row's bounds, in the indent or expand-handle area,
                        // is ignored. For example, with bounds.x = 40, a click at x = 20 fires
                        // nothing.
                        if (bounds != null && e.x < bounds.x)
                            return
                    }
                }
                viewModel.mouseClicked.fire()
            }
        }
    }
}

/**
 * Enter fires the model's enter signal but does not consume the key, so other Enter handlers still
 * run.
 */
fun sendKeyboardEnterToModel(viewModel: BeTreeGrid) : KeyAdapter {
    return object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
            if (e.keyCode == KeyEvent.VK_ENTER) {
                viewModel.enter.fire()
            }
        }
    }
}


fun onFocusAddSelectionIfNotSet(component: JComponent, tree: Tree, viewModel: BeTreeGrid) : FocusAdapter =
    object : FocusAdapter() {
        override fun focusGained(e: FocusEvent?) {
            // When the model has no rows there is nothing at index 0 to select.
            if (!viewModel.fakeRoot.children.any()) return

            // Select first item only when nothing is selected
            if (component is BeTreeTable) {
                // For a BeTreeTable, both row 0 and column 0 are selected so that a single cell
                // becomes current. If rows are already selected but no column is, only column 0 is
                // added.
                if (component.selectedRowCount == 0) {
                    TableUtil.selectRows(component, intArrayOf(0))
                    component.columnModel.selectionModel.addSelectionInterval(0, 0)
                } else if (component.columnModel.selectionModel.isSelectionEmpty) {
                    component.columnModel.selectionModel.addSelectionInterval(0, 0)
                }
            } else {
                // A plain tree only gets its first node selected, and only when its selection is
                // empty.
                if (tree.isSelectionEmpty)
                    TreeUtil.selectFirstNode(tree)
            }
        }
    }

fun sendFocusGainedToModel(component: JComponent, viewModel: BeTreeGrid): FocusAdapter =
    object : FocusAdapter() {
        override fun focusGained(e: FocusEvent?) {
            // The signal fires only if the component is not reported as focus owner when the event
            // arrives.
            if (!component.isFocusOwner)
                viewModel.focus.fire()
        }
    }

/**
 * Returns null for components other than BeTree and BeTreeTable, so callers must handle the
 * missing listener.
 */
fun JComponent.getMouseMotionListener() : MouseMotionListener? {
    return when (this) {
        is BeTree -> TreeMouseMotionListener(this)
        is BeTreeTable -> TreeTableMouseMotionListener(this)
        else -> null
    }
}

/**
 * Other component types get no speed search installed.
 */
fun JComponent.addSpeedSearch() {
    when (this) {
        is BeTree -> {
            TreeSpeedSearch.installOn(this, false) { path -> speedSearchText(path) }.comparator = SpeedSearchComparator(false)
        }
        is BeTreeTable -> {
            TreeTableSpeedSearch.installOn(this) { path -> speedSearchText(path) }.comparator = SpeedSearchComparator(false)
        }
    }

}

/**
 * Joins the text of every BeAbstractText in the first column with spaces; texts "Foo" and "Bar"
 * give "Foo Bar". It returns an empty string for a node that is not a DefaultMutableTreeNode, a
 * user object that is not a line, or a line with no columns.
 */
private fun speedSearchText(treePath: TreePath) : String {
    val node = treePath.lastPathComponent as? DefaultMutableTreeNode ?: return ""
    val line = node.userObject as? BeTreeGridLine ?: return ""
    val firstColumn = line.columnElements.firstOrNull()

    if (firstColumn != null) {
        return firstColumn.descendantsOfType<BeAbstractText>().joinToString(" ") { it.getText() }
    }

    return ""
}


/**
 * Only a Tree gets filtering; the search field is placed at the top of the given panel.
 */
fun JComponent.enableFiltering(viewModel: BeTreeGrid, panel: JPanel) {
    if (this is Tree) {
        val filteringTree = BeFilteringTree(this, viewModel)
        val searchField = filteringTree.installSearchField()
        searchField.isOpaque = false
        searchField.border = JBUI.Borders.empty()
        searchField.textEditor.border = JBUI.Borders.empty(2, 5, 2, 0)

        if (ExperimentalUI.isNewUI()) searchField.textEditor.putClientProperty("JTextField.Search.Icon", AllIcons.Actions.Search)

        panel.add(searchField, BorderLayout.NORTH)

        // The cast throws if the search model's speedSearch is not a SpeedSearch.
        val speedSearch : SpeedSearch = filteringTree.searchModel.speedSearch as SpeedSearch

        // In ENABLED_FILTER_AUTO mode the field starts hidden and cannot take focus. Keys typed in
        // the tree go straight to the speed search.
        if (viewModel.configuration.speedSearch.valueOrNull == BeSpeedSearch.ENABLED_FILTER_AUTO) {
            addKeyListener(speedSearch)
            searchField.isVisible = false
            searchField.textEditor.isFocusable = false
            searchField.textEditor.background = UIUtil.getTextFieldBackground()
            // The first change while the field is hidden shows it, whatever the text is. A later
            // change to empty text hides it again. For example, typing "a" shows the field, and
            // deleting back to "" hides it. The panel is revalidated after every change so its
            // layout follows.
            speedSearch.addChangeListener { e ->
                if (!searchField.isVisible)
                    searchField.isVisible = true
                else {
                    val text  = e.newValue as String
                    if (text.isEmpty() && searchField.isVisible) {
                        searchField.isVisible = false
                    }
                }

                panel.revalidate()
            }

        }

    }
}
