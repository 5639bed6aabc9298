/*
 * Shows a modal dialog where the user picks test cases from loaded TMS data, and returns them with
 * the metadata description of their connection. Each data snapshot for the project becomes one
 * checkbox tree rooted in a test management area. A combo box lists those roots, and
 * SelectedItemToTreeRootListener swaps the tree model when the selection changes. After the dialog
 * closes, the current tree root decides which connection's metadata is returned, and the checked
 * TestCase nodes under it form the list.
 */
package com.jetbrains.test.ide.testgen.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.CheckboxTree
import com.intellij.ui.ScrollPaneFactory
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.TmsIntegrationServices
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.ui.borderLayout
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.tests.specification.TestManagementArea
import com.jetbrains.tests.specification.TestSpecificationElement
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.TestSuiteContainer

import javax.swing.tree.DefaultTreeModel

/** Lets the user pick test cases of the loaded TMS data. */
object TestCaseSelector {
    fun isTmsDataAvailable(): Boolean =
        TmsDataStorage.instance.availableIndices.isNotEmpty()
    fun selectTmsTestCases(project: Project): Pair<MetadataDescription?, List<TestCase>> {
        val rootNodes = mutableListOf<TsfElementCheckedTreeNode>()

        val dataAvailable = isTmsDataAvailable()
        // This check runs only when JVM assertions are enabled; otherwise execution continues to
        // the root node check below.
        assert(dataAvailable) { "Failed to select TMS test cases. No data found. Open TMS tool window, ensure TMS connection is active and data is loaded" }

        val tmsDataStorage = TmsDataStorage.instance
        tmsDataStorage.availableDataForProject(project) {
            rootNodes.add(it.snapshot.toSuitesCheckedTreeNodes(project.name))
        }

        // With no snapshot for this project, no dialog is shown, and neither metadata nor test
        // cases are returned.
        if (rootNodes.isEmpty()) return null to listOf()

        val tree = CheckboxTree(TmsCheckboxTreeCellRenderer(), null).apply {
            isRootVisible = false
            isOpaque = true
            setHorizontalAutoScrollingEnabled(true)
        }

        val tmsSelectionCombo = ComboBox(rootNodes.toTypedArray()).apply {
            model.addListDataListener(SelectedItemToTreeRootListener(this, tree))
        }

        // set initial node selection
        tree.model = DefaultTreeModel(rootNodes.first())
        TreeUtil.expand(tree, 1)
        tree.invalidate()

        val ui = borderLayout {
            north { tmsSelectionCombo }
            center { ScrollPaneFactory.createScrollPane(tree) }
        }

        val result = with(DialogBuilder()) {
            title(TmsBundle.message("dialog.title.select.test.cases"))
            addOkAction()
            addCancelAction()
            setCenterPanel(ui)
            showAndGet()
        }

        // The root is read after the dialog closes, so it is whichever snapshot the combo showed
        // last; metadata is looked up even on cancel.
        val connection = (tree.model.root as TsfElementCheckedTreeNode).relatedConnection
        val metadataDescription = tmsDataStorage.getMetadataDescriptions(connection.id)

        // Cancel yields an empty list, while OK yields the TestCase objects of checked nodes in
        // the shown tree only, not in other snapshots.
        return metadataDescription to when {
            !result -> listOf()
            else -> tree.getCheckedNodes(TestCase::class.java, null).toList()
        }
    }

    private fun TmsDataSnapshot.toSuitesCheckedTreeNodes(projectName: String): TsfElementCheckedTreeNode {
        // With a projectId set, the connection's projectName is used; otherwise the service's name
        // is looked up by serviceId. If either is null, the IDE project name is used.
        val testProjectName = if (connection.projectId != null) {
            connection.projectName
        } else {
            TmsIntegrationServices.getAll()[connection.serviceId]?.name
        } ?: projectName

        val rootArea = TestManagementArea(testProjectName)
        topLevelSuites.forEach { rootArea.include(it) }

        return rootArea.wrapToCheckedTreeNode(connection)
    }

    /**
     * Mirrors the element hierarchy recursively with every node unchecked. The first matching when
     * branch wins, and under a TestSuite its sub-suites come before its test cases.
     */
    private fun TestSpecificationElement.wrapToCheckedTreeNode(connection: TmsConnectionDescriptor): TsfElementCheckedTreeNode {
        val node = TsfElementCheckedTreeNode(this, connection).apply { isChecked = false }

        val children = when (this) {
            is TestManagementArea -> this.elements
            is TestSuite -> this.suites + this.testCases
            is TestCaseContainer -> this.testCases
            is TestSuiteContainer -> this.suites
            else -> listOf()
        }

        for (child in children) {
            val childNode = child.wrapToCheckedTreeNode(connection)
            node.add(childNode)
        }

        return node
    }
}
