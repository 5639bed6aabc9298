/*
 * A dialog that fills its center panel on construction and lists every test case from the
 * top-level suites of each available index in one combo box, and the given post-processors in
 * another. Callers read the result back through getData, which returns the title and steps fields
 * seeded from caseData, and through getSelectedPostProcessor. Both readers touch lateinit fields,
 * so they work only after the constructor has finished.
 */
package com.jetbrains.test.ide.casegen.ui

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.casegen.parsers.TmsCaseData
import com.jetbrains.test.ide.casegen.postProcessors.CasePostProcessor
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.detailedToString
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.ListCellRenderer

class NewTestCaseDialog(
    private val tmsCaseDataStorage: TmsDataStorage,
    private val caseData: TmsCaseData,
    private val postProcessors: List<CasePostProcessor>
) : DialogWrapper(true) {
    private lateinit var selectTestComboBox: ComboBox<TestCase>
    private lateinit var titleTextField: JTextField
    private lateinit var stepsTextArea: JTextArea
    // Created but not yet placed in the form.
    private lateinit var tmsConnection: ComboBox<Any>
    private lateinit var tmsSuite: ComboBox<Any>
    private lateinit var postProcessorComboBox: ComboBox<CasePostProcessor>

    init {
        // DialogWrapper.init() calls createCenterPanel, which assigns every lateinit field, so
        // this must run before any getter is used.
        init()
        title = TmsBundle.message("dialog.title.link.test.case")
    }

    fun getData() = TmsCaseData(titleTextField.text, stepsTextArea.text)

    /**
     * Returns null when postProcessors was empty, because the combo box then has no selection.
     */
    fun getSelectedPostProcessor(): CasePostProcessor? = postProcessorComboBox.selectedItem as CasePostProcessor?

    override fun createCenterPanel(): JComponent? {
        tmsConnection = ComboBox()
        tmsSuite = ComboBox()

        titleTextField = JTextField().apply {
            text = caseData.name
        }

        stepsTextArea = JTextArea().apply {
            text = caseData.body
        }

        postProcessorComboBox = ComboBox<CasePostProcessor>().apply {
            renderer = object : ListCellRenderer<CasePostProcessor> {
                override fun getListCellRendererComponent(
                    list: JList<out CasePostProcessor>?,
                    value: CasePostProcessor?,
                    index: Int,
                    isSelected: Boolean,
                    cellHasFocus: Boolean
                ): JLabel? {
                    // A null value yields a label with no text rather than failing.
                    return JLabel(value?.getName())
                }
            }
            postProcessors.forEach { addItem(it) }
        }

        selectTestComboBox = ComboBox<TestCase>().apply {
            renderer = object : ListCellRenderer<TestCase> {
                override fun getListCellRendererComponent(
                    list: JList<out TestCase>?,
                    value: TestCase?,
                    index: Int,
                    isSelected: Boolean,
                    cellHasFocus: Boolean
                ): JLabel? {
                    return JLabel(value?.detailedToString())
                }
            }
            // Only the cases held directly by top-level suites are added, in index order, and
            // duplicates across indices are kept as separate items.
            tmsCaseDataStorage.availableIndices.forEach { index ->
                index.snapshot.topLevelSuites
                    .flatMap { suite -> suite.testCases }
                    .forEach { case ->
                        addItem(case)
                    }
            }

            println()
        }


        // The empty filler panel takes the spare vertical space, so the two labeled rows stay at
        // the top of the dialog.
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(JBLabel(TmsBundle.message("dialog.tms.case.label")), selectTestComboBox, 1, false)
            .addLabeledComponent(JBLabel(TmsBundle.message("dialog.tms.saveAs.label")), postProcessorComboBox, 1, false)
            .addComponentFillVertically(JPanel(), 0)
            .panel
    }
}
