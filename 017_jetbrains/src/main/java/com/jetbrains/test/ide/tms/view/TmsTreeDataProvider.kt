/*
 * Answers IntelliJ data-context requests for the TMS tree view by reading the Swing tree's current
 * selection. Each requested key is checked in order. The navigation keys turn identifiable nodes'
 * items into navigatables through a shared factory, and the test-case key collects the values of
 * selected test case nodes. The URL and find-usages keys need exactly one selected imported node,
 * while the expander and copy keys return new helper objects. Unknown keys give null.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.find.actions.FindUsagesAction
import com.intellij.ide.DefaultTreeExpander
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.test.ide.tms.psi.symbols.IdentifiableTestSpecificationElementSymbol
import com.jetbrains.test.ide.tms.view.copypaste.TmsElementsCopyProvider
import com.jetbrains.test.ide.tms.view.model.IdentifiableTmsTreeNode
import com.jetbrains.test.ide.tms.view.model.ImportedIdentifiableTmsTreeNode
import com.jetbrains.test.ide.tms.view.model.TestCaseTreeNode
import com.jetbrains.test.ide.tms.view.model.TestManagementAreaTreeNode
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

import javax.swing.tree.DefaultMutableTreeNode

class TmsTreeDataProvider(private val tmsViewTree: Tree, private val project: Project) : DataProvider {
    /**
     * Created once and reused for every navigation request from this provider.
     */
    private val navigatableFactory = TmsElementNavigatableFactory(project)

    override fun getData(dataId: String): Any? {
        return when {
            CommonDataKeys.NAVIGATABLE.`is`(dataId) -> {
                val selectionModel = tmsViewTree.selectionModel
                // Reads only the lead selection path, so with several nodes selected just one
                // navigatable comes back; the hard cast expects every path component to be a
                // DefaultMutableTreeNode.
                val node = selectionModel?.selectionPath?.lastPathComponent?.let { (it as DefaultMutableTreeNode).userObject }
                if (node is IdentifiableTmsTreeNode<*>) with(navigatableFactory) { node.item.toNavigatable() } else null
            }
            CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> {
                val selectionModel = tmsViewTree.selectionModel
                // Non-identifiable nodes drop out, so three selected nodes of which one is not
                // identifiable yield an array of two.
                val selection = selectionModel.selectionPaths
                selection?.map { (it.lastPathComponent as? DefaultMutableTreeNode)?.userObject }
                    ?.filterIsInstance<IdentifiableTmsTreeNode<*>>()
                    ?.map { with(navigatableFactory) { it.item.toNavigatable() } }
                    ?.toTypedArray()
            }
            // Gives an empty list when the selection holds no test case nodes, and null when
            // nothing is selected.
            TmsDataKeys.TMS_SELECTED_TEST_CASES.`is`(dataId) -> {
                val selection = tmsViewTree.selectionPaths
                selection?.map { it.lastPathComponent }
                    ?.filterIsInstance<DefaultMutableTreeNode>()
                    ?.map { it.userObject }
                    ?.filterIsInstance<TestCaseTreeNode>()
                    ?.map { it.value }
                    ?.toList()
            }
            TmsDataKeys.TMS_ELEMENT_URL.`is`(dataId) -> {
                // Hands the same key on to a per-node TmsElementViewDataProvider; zero or several
                // selected nodes give null.
                singleTreeNodeOrNull()?.let { node ->
                    val elementUrlProvider = TmsElementViewDataProvider(node.value, project)
                    elementUrlProvider.getData(dataId)
                }
            }
            FindUsagesAction.SEARCH_TARGETS.`is`(dataId) -> {
                singleTreeNodeOrNull()?.let { node ->
                    if (node is TestManagementAreaTreeNode) {
                        // This return leaves getData itself, not only the lambda, so area nodes
                        // offer no search target.
                        return null
                    }
                    // The cast expects any other imported node's value to be an
                    // IdentifiableTestSpecificationElement; an element without a link gives null.
                    val link = TmsElementLink.elementLinkOrNull(node.value as IdentifiableTestSpecificationElement)
                    link?.let { listOf(IdentifiableTestSpecificationElementSymbol(it).searchTarget) }
                }
            }
            PlatformDataKeys.TREE_EXPANDER.`is`(dataId) -> {
                DefaultTreeExpander(tmsViewTree)
            }
            PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> {
                TmsElementsCopyProvider()
            }
            else -> null
        }
    }

    /**
     * Yields a node only when exactly one path is selected and its user object is an imported
     * identifiable node; empty, multiple or other selections give null.
     */
    private fun singleTreeNodeOrNull(): ImportedIdentifiableTmsTreeNode<*>? {
        val selection = tmsViewTree.selectionPaths ?: return null
        if (selection.size != 1) return null
        val mutableNode = selection.first().lastPathComponent as? DefaultMutableTreeNode ?: return null
        return mutableNode.userObject as? ImportedIdentifiableTmsTreeNode<*>
    }
}
