/*
 * Shows a dialog listing notebook files as radio buttons in one button group, optionally preceded
 * by a "None" choice, and reports which file was picked. The constructor builds the panels, fills
 * the list, then calls DialogWrapper.init, which obtains the content through createCenterPanel.
 * Each button's action command is a key into a map from command to file, and selectedNotebook
 * reads the group's current selection through that map.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridLayoutManager
import java.awt.Dimension
import java.awt.Insets
import java.util.LinkedHashMap
import java.util.ResourceBundle
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.ScrollPaneConstants

class IPythonNotebookSelector internal constructor(
    project: Project,
    private val myNotebooks: Collection<VirtualFile>,
    private val myHasNone: Boolean = true
) : DialogWrapper(project, false) {
    /**
     * Assigned in setupUI, which must run before anything reads it.
     */
    private lateinit var myMainPanel: JPanel

    private lateinit var myNotebookList: JPanel

    private val myNotebooksGroup = ButtonGroup()

    /**
     * The "None" key maps to null. Entries keep insertion order, and a repeated path overwrites
     * the earlier entry.
     */
    private val myNotebookRadioMap: MutableMap<String, VirtualFile?> = LinkedHashMap()

    val selectedNotebook: VirtualFile?
        get() = myNotebookRadioMap[myNotebooksGroup.selection.actionCommand]

    private fun initializeNotebookList() {
        myNotebookList.layout = BoxLayout(myNotebookList, BoxLayout.Y_AXIS)
        // With a "None" option, that option is preselected; without it, the first notebook is
        // selected. For example, with myHasNone false and notebooks a and b, a starts selected.
        var hasSelected = myHasNone
        if (myHasNone) {
            val noneButton = JRadioButton("None", true)
            myNotebooksGroup.add(noneButton)
            myNotebookList.add(noneButton)
            myNotebookRadioMap["None"] = null
        }
        for (notebook in myNotebooks) {
            val button = JRadioButton(notebook.name, !hasSelected)
            hasSelected = true
            // Labels show the file name, while the path serves as the key, so two files with the
            // same name still map to different entries.
            button.actionCommand = notebook.path
            myNotebooksGroup.add(button)
            myNotebookList.add(button)
            myNotebookRadioMap[notebook.path] = notebook
        }
    }

    init {
        // setupUI must come first because initializeNotebookList adds to myNotebookList, and init
        // runs last because it asks createCenterPanel for the finished panel.
        setupUI()
        setTitle("Select IPython notebook")
        initializeNotebookList()
        init()
    }

    override fun createCenterPanel(): JComponent? {
        return myMainPanel
    }

    // MAIN UI

    private fun setupUI() {
        myMainPanel = JPanel()
        // Two rows in one column: the description label sits in row 0 and the scrolling notebook
        // list in row 1.
        myMainPanel.layout = GridLayoutManager(2, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        val scrollPane1 =
            JBScrollPane()
        scrollPane1.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
        myMainPanel.add(
            scrollPane1,
            GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
        )
        myNotebookList =
            JBPanel<JBPanel<*>>()
        // The list sits inside the scroll pane, so a long list scrolls instead of growing the
        // dialog.
        scrollPane1.setViewportView(myNotebookList)
        val label1 =
            JBLabel()
        val bundle = ResourceBundle.getBundle("messages/DataloreBundle")
        loadLabelText(label1, bundle.getString("datalore.ipython_select.description"))
        // The label keeps a fixed size, with a minimum height of 40 and width left unset as -1.
        myMainPanel.add(
            label1,
            GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED,
                Dimension(-1, 40),
                null,
                null
            )
        )
    }

    /**
     * @noinspection ALL
     */
    fun getRootComponent(): JComponent {
        return myMainPanel
    }


    /**
     * Strips '&' markers from the text and sets the label text. The first single '&' marks the
     * next character as the mnemonic, "&&" yields a literal '&', and a trailing '&' is dropped.
     * For example, "Se&lect" shows "Select" with mnemonic 'l' at index 2, while "A&&B" shows "A&B"
     * with no mnemonic.
     */
    private fun loadLabelText(label: JLabel, text: String) {
        val result = StringBuffer()
        var haveMnemonic = false
        var mnemonic = '\u0000'
        var mnemonicIndex = -1
        var i = 0
        while (i < text.length) {
            if (text[i] == '&') {
                i++
                if (i == text.length) break
                if (!haveMnemonic && text[i] != '&') {
                    haveMnemonic = true
                    mnemonic = text[i]
                    // The index counts characters already written to the output, so earlier
                    // removed '&' signs do not shift it.
                    mnemonicIndex = result.length
                }
            }
            result.append(text[i])
            i++
        }
        label.text = result.toString()
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic)
            label.setDisplayedMnemonicIndex(mnemonicIndex)
        }
    }
}
