/*
 * Builds a Swing form for one remote TMS connection (URL, login, password, proxy button, test
 * button and project combo box) and writes every edit back into the given settings item. Each
 * change to the URL, login, password or project selection schedules doApply, which pushes the
 * panel bindings into the item and this editor, stores credentials only when they were edited,
 * copies the chosen project, clears connection and validation state, then calls changeListener.
 * loadAvailableProjects checks the validators, then fetches projects through
 * loadAvailableProjectsModal and refills the shared combo model. createComponent must run first,
 * because it assigns mainPanel and registers the validators.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.PopupMenuListenerAdapter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.CellBuilder
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.panel
import com.intellij.util.net.HttpConfigurable
import com.intellij.util.ui.JBUI
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.loadAvailableProjectsModal
import javax.swing.JComponent
import javax.swing.JTextPane
import javax.swing.event.DocumentEvent
import javax.swing.event.PopupMenuEvent
import javax.swing.text.Document

/**
 * @param item settings item the editor reads its state from and writes the edited state back to.
 *
 * @param changeListener - notified after the data changed in the UI has been applied back to the [item]
 *
 */
internal class UnifiedRemoteTmsSettingsEditor(
    private val item: UnifiedTmsConnectionSettings,
    private val changeListener: () -> Unit
) : RemoteTmsSettingsEditor() {

    /**
     * Pending unsaved credentials take precedence over stored ones; they seed the login and supply
     * the password whenever the password field is left empty.
     */
    private val initialCredentials: Credentials? = item.credentialsToSave ?: item.obtainCredentials()
    internal var login: String = initialCredentials?.userName ?: ""
    /**
     * Set whenever the login binding's setter runs; it lets getCredentialsToSave keep a login edit
     * even when the password field is empty.
     */
    private var loginIsChanged: Boolean = false
    /**
     * Restores the saved project so the combo box can show it before any project list has been
     * loaded.
     */
    private var selectedProject: ProjectInfo? = item.projectId?.let { ProjectInfo(it, item.projectName) }

    /**
     * Holds at most the saved project until a load replaces the whole list.
     */
    private val availableProjectsModel = CollectionComboBoxModel<ProjectInfo>().apply {
        selectedProject?.let { add(it) }
    }

    /**
     * Assigned at the end of createComponent; doApply and the proxy button both use it.
     */
    internal lateinit var mainPanel: DialogPanel
    private lateinit var urlField: JBTextField
    private val passwordField: JBPasswordField = JBPasswordField()

    private val connectionResultText = JTextPane()
    private val connectionStateManager = TmsConnectionState(connectionResultText)

    private val validators = mutableListOf<ComponentValidator>()

    override fun createComponent(): JComponent {
        return panel {
            //url
            row(TmsBundle.message("tms.connection.url")) {
                urlField = applyOnChange(textField(item::url).constraints(growX)).component
                addValidator(urlField) {
                    if (urlField.text.isNullOrEmpty()) {
                        ValidationInfo(
                            TmsBundle.message("tms.connection.login.empty.validation.message"),
                            urlField
                        )
                    } else null
                }
            }
            //login
            row(TmsBundle.message("tms.connection.login")) {
                applyOnChange(textField({ login }, {
                    login = it
                    loginIsChanged = true
                }).constraints(growX))
            }

            //password
            row(TmsBundle.message("tms.connection.password")) {
                // The field itself stays empty and only shows that a password is stored; an empty
                // field later means the stored password is kept.
                passwordField.setPasswordIsStored(!initialCredentials?.password.isNullOrEmpty())
                applyOnChange(passwordField)(growX)
            }
            //proxy configuration
            row("") {
                cell {
                    button(TmsBundle.message("tms.connection.proxy.settings")) {
                        // Opens the IDE's HTTP proxy settings with mainPanel as the parent
                        // component.
                        HttpConfigurable.editConfigurable(mainPanel)
                    }
                }
            }

            //test connection
            row("") {
                right {
                    button(TmsBundle.message("tms.connection.test.connection")) {
                        // Passing true asks the success handler to show a success message, which
                        // the popup-triggered load does not request.
                        loadAvailableProjects(true)
                    }
                }
            }

            // attached projects
            row(TmsBundle.message("tms.connection.project")) {
                comboBox(
                    availableProjectsModel,
                    PropertyBinding({ selectedProject }, { selectedProject = it }),
                    SimpleListCellRenderer.create(TmsBundle.message("tms.connection.show.available.projects")) { it?.name })
                    .constraints(growX)
                    .component.let {
                        it.addPopupMenuListener(object : PopupMenuListenerAdapter() {
                            override fun popupMenuWillBecomeVisible(e: PopupMenuEvent?) {
                                // Loads projects lazily, and only while no connection attempt has
                                // been recorded; later openings reuse the current model contents.
                                if (connectionStateManager.isNotTriedToConnect()) loadAvailableProjects()
                            }
                        })

                        // Kept out of the validators list, so an empty project selection does not
                        // stop loadAvailableProjects; revalidating at once flags a missing
                        // selection as soon as the form opens.
                        val validator = ComponentValidator(this@UnifiedRemoteTmsSettingsEditor as Disposable).withValidator {
                            if (it.item == null)
                                ValidationInfo(TmsBundle.message("tms.connection.validation.message"), it)
                            else null
                        }.installOn(it).also { it.revalidate() }
                        it.addItemListener { _ -> validator.revalidate() }
                        applyOnChange(it)
                    }
            }

            row {
                connectionResultText()
            }
        }.also {
            it.border = JBUI.Borders.empty(2)
            mainPanel = it
        }
    }

    /**
     * Returns the result of adding the installed validator to validators, which is what
     * validateAndCheckIfHasErrors checks.
     */
    private fun addValidator(component: JComponent, validator: () -> ValidationInfo?): Boolean {
        return ComponentValidator(this as Disposable)
            .withValidator { validator() }
            .installOn(component).let {
                validators.add(it)
            }
    }


    //region Project browser
    internal fun loadAvailableProjects(showSuccessMessage: Boolean = false) {
        // Stops before any request when a registered validator, such as the empty-URL check,
        // reports an error.
        if (validateAndCheckIfHasErrors()) return

        // Uses the typed password if any, otherwise the initial credentials' password, so testing
        // works without retyping a stored password.
        val actualPassword = actualPassword(passwordField.password, initialCredentials)
        // Clears the model on failure so projects from an earlier connection are not offered.
        val errorHandler: (Throwable) -> Unit = {
            connectionStateManager.setFailed(it.toString())
            availableProjectsModel.removeAll()
        }
        val successHandler: (List<TmsProject>) -> Unit = { loadedProjects ->
            connectionStateManager.setSuccess(showSuccessMessage)
            availableProjectsModel.removeAll()
            loadedProjects.forEach { availableProjectsModel.add(ProjectInfo(it.projectId.toString(), it.name)) }
        }
        loadAvailableProjectsModal(
            item,
            Credentials(login, actualPassword),
            errorHandler, successHandler
        )
    }

    /**
     * For example, an empty field with stored password "p" yields "p", while a typed "q" yields
     * "q"; a null or empty array counts as not typed.
     */
    private fun actualPassword(obtainedPassword: CharArray?, initialCredentials: Credentials?): OneTimeString? =
        if (obtainedPassword != null && obtainedPassword.isNotEmpty()) OneTimeString(obtainedPassword) else initialCredentials?.password

    //endregion


    private fun getCredentialsToSave(): Credentials? {
        val obtainedPassword = passwordField.password
        // Returns null when the login setter never ran and the password field is empty, so doApply
        // sets the item's pending credentials to null.
        return if (loginIsChanged || (obtainedPassword != null && obtainedPassword.isNotEmpty()))
            Credentials(login, obtainedPassword)
        else null
    }


    internal fun doApply() {
        // Runs the bound setters, updating item.url, login and selectedProject from the current UI
        // values.
        mainPanel.apply()

        item.credentialsToSave = getCredentialsToSave()
        // A null selection leaves the item's existing project id and name unchanged.
        selectedProject?.let {
            item.projectId = it.id
            item.projectName = it.name
        }

        // Resets connection state and validation messages after each apply, so the next popup
        // opening can load projects again.
        connectionStateManager.reset()
        resetValidation()
        changeListener()

    }

    private fun validateAndCheckIfHasErrors(): Boolean {
        // Uses map rather than any, so every validator revalidates and shows its message instead
        // of stopping at the first error.
        return validators.map {
            it.revalidate()

            it.validationInfo != null
        }.any { it }
    }

    private fun resetValidation() {
        validators.forEach { it.updateInfo(null) }
    }

    private fun applyOnChange(textField: CellBuilder<JBTextField>) = textField.apply {
        component.document.addDocumentChangeListener()
    }

    private fun applyOnChange(field: JBPasswordField): JBPasswordField =
        field
            .apply {
                document.addDocumentChangeListener()
            }


    private fun Document.addDocumentChangeListener() {
        this.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                // Deferred with invokeLater so doApply runs after the document event finishes; the
                // default modality state lets it run while the settings dialog is modal.
                ApplicationManager.getApplication().invokeLater({ doApply() }, ModalityState.defaultModalityState())
            }
        })
    }

    private fun <T> applyOnChange(box: ComboBox<T>): ComboBox<T> {

        // Combo box action events cover selection changes, and they trigger the same deferred
        // apply as text edits.
        box.addActionListener { _ ->
            ApplicationManager.getApplication().invokeLater({ doApply() }, ModalityState.defaultModalityState())
        }
        return box
    }

    /**
     * Pairs a project's id, kept as a string, with its display name for the combo box and the
     * item.
     */
    internal class ProjectInfo(val id: String, val name: String)
}
