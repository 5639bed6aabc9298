/*
 * Keeps a checkbox tree showing the node currently selected in a combo box. Whenever the combo's
 * model reports a contents change, the tree gets a new model rooted at that node, expanded one
 * level.
 */
package com.jetbrains.test.ide.testgen.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener
import javax.swing.tree.DefaultTreeModel

internal class SelectedItemToTreeRootListener(
    val comboSource: ComboBox<out CheckedTreeNode>,
    val tree: CheckboxTree
) : ListDataListener {

    override fun intervalAdded(e: ListDataEvent) = Unit

    override fun intervalRemoved(e: ListDataEvent) = Unit

    override fun contentsChanged(e: ListDataEvent) {
        // A selection that is not a CheckedTreeNode becomes a null root, which leaves the tree
        // empty.
        tree.model = DefaultTreeModel(comboSource.selectedItem as? CheckedTreeNode)
        TreeUtil.expand(tree, 1)
        tree.invalidate()
    }
}
