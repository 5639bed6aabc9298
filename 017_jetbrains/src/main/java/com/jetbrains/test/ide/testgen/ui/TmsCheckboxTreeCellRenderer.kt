/*
 * Draws each row of the TMS checkbox tree after the base checkbox rendering. A row gets an icon
 * chosen by element kind, an optional grayed element link prefix, and then the element's title in
 * regular text.
 */
package com.jetbrains.test.ide.testgen.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestManagementArea
import com.jetbrains.tests.specification.TestSuite

import javax.swing.JTree

internal class TmsCheckboxTreeCellRenderer :
    CheckboxTree.CheckboxTreeCellRenderer(true) {

    override fun customizeRenderer(
        tree: JTree?,
        value: Any?,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {

        // The base renderer runs first and sets the checkbox state; the icon and text are added on
        // top of it.
        super.customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus)

        // Rows that are not CheckedTreeNode keep only the base rendering.
        if (value is CheckedTreeNode) {
            val renderer = textRenderer
            val icon = when (value.userObject) {
                is TestManagementArea -> AllIcons.Nodes.Folder
                is TestSuite -> AllIcons.Nodes.Folder
                is TestCase -> TestManagementIcons.TmsTestCase
                else -> AllIcons.Nodes.EmptyNode
            }

            renderer.icon = icon

            val tmsElement: Any? = value.userObject

            // The link prefix appears only for identifiable elements that have a link, and its
            // trailing space separates it from the title.
            if (tmsElement is IdentifiableTestSpecificationElement) {
                val elementLink = TmsElementLink.elementLinkOrNull(tmsElement)
                if (elementLink != null) {
                    renderer.append("$elementLink ", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }

            // Element types without a title branch fall back to toString.
            val title =  when (tmsElement) {
                is TestManagementArea -> tmsElement.title
                is TestSuite -> tmsElement.title
                is TestCase -> tmsElement.title
                else -> tmsElement.toString()
            }

            renderer.append(title, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
    }
}
