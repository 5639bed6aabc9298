/*
 * Renders a test suite as a header with tags and metadata, followed by a flat list of test cases
 * or, when there are none, an empty-state label. The editor and preview views build the same
 * layout.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.Label
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.traverseSuites
import javax.swing.JLabel

public open class TestSuiteElementViewProvider(testSuite: TestSuite, project: Project?, parentDisposable: Disposable)
    : BaseTestSpecificationElementViewProvider<TestSuite>(testSuite, project, parentDisposable) {

    override fun TestElementLayoutBuilder.buildEditorView() {
        headerWithTagsAndMetadata()
        allTests()
    }

    override fun TestElementLayoutBuilder.buildPreviewView() {
        headerWithTagsAndMetadata()
        allTests()
    }

    private fun TestElementLayoutBuilder.allTests() {
        val allSteps = mutableListOf<TestCase>()
        // Gathers cases from each suite that traverseSuites visits, in visit order, into one list;
        // addAll keeps any duplicates.
        element.traverseSuites { allSteps.addAll(it.testCases) }
        row {
            // The heading takes h2Font from the builder's view settings; the this@allTests label
            // is needed because inside apply, this is the label.
            JBLabel(TmsBundle.message("form.testSuite.tests")).apply { font = this@allTests.viewSettings.h2Font }
        }
        if (allSteps.isNotEmpty()) {
            row {
                JBList(allSteps).apply {
                    // Each cell is a new left-aligned label with the case title and the test case
                    // icon.
                    installCellRenderer { JBLabel(it.title, TestManagementIcons.TmsTestCase, JLabel.LEFT) }
                }
            }
        } else {
            row {
                Label(TmsBundle.message("test.suite.tests.empty.status"), UIUtil.ComponentStyle.REGULAR,
                    UIUtil.FontColor.BRIGHTER).apply {
                    // Indents the empty-state message by 20 scaled pixels.
                    border = JBUI.Borders.emptyLeft(20)
                }
            }
        }
    }
}
