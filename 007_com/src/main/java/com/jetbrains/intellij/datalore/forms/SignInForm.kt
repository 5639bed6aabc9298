/*
 * Asks for the e-mail used to sign in, prefilling the field from AuthService. signInForm shows the
 * dialog. Only when the user confirms with OK does it save the entered address back to AuthService
 * and return it; otherwise it returns null.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import javax.swing.JComponent
import javax.swing.JPanel

class SignInForm(project: Project) : DialogWrapper(project, false) {
    private var myMainPanel: JPanel? = null
    private var myEmailInput: JBTextField? = null

    override fun createCenterPanel(): JComponent? = myMainPanel
    override fun doValidate(): ValidationInfo? {
        // An empty field yields an error attached to the input. Any non-empty text falls through
        // to the base validation.
        return if (email.isNotEmpty()) super.doValidate()
        else ValidationInfo(DataloreBundle.message("datalore.sign_in.validation.email.empty"), myEmailInput)
    }

    val email: String get() = myEmailInput!!.text

    init {
        title = DataloreBundle.message("datalore.sign_in.title")
        // The safe call skips prefilling when the field is null.
        myEmailInput?.text = AuthService.getInstance().email
        init()
    }

    companion object {
        fun signInForm(project: Project): String? {
            val signInForm = SignInForm(project)
            signInForm.show()
            return if (signInForm.isOK) {
                // Saving the address here means the next form opens with it already filled in.
                AuthService.getInstance().email = signInForm.email
                signInForm.email
            } else null
        }
    }
}
