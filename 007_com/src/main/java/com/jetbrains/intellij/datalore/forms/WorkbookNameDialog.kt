/*
 * Asks for a workbook name, prefilled with the project's name. The dialog refuses OK while the
 * field is empty, and callers read the result through name after showing it.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.jetbrains.intellij.datalore.DataloreBundle
import javax.swing.JComponent
import javax.swing.JPanel

class WorkbookNameDialog(project: Project) : DialogWrapper(project, false) {
    private var myMainPanel: JPanel? = null
    private var myNameInput: JBTextField? = null

    override fun createCenterPanel(): JComponent? = myMainPanel

    override fun doValidate(): ValidationInfo? {
        // An empty name returns an error anchored to the input. Any non-empty text defers to the
        // base validation.
        return if (name.isNotEmpty()) super.doValidate()
        else ValidationInfo(DataloreBundle.message("datalore.create_workbook.validation.name.empty"), myNameInput)

    }

    val name: String get() = myNameInput!!.text

    init {
        title = DataloreBundle.message("datalore.create_workbook.title")
        // The safe call leaves the field untouched when the input is null.
        myNameInput?.text = project.name
        init()
    }
}
