/*
 * Holds the editable state for a Jupyter managed server connection, a local Python SDK and an
 * optional port, and builds the UI rows that edit it. reset copies stored settings into sdk and
 * port, the rows from managedSettingsPanel read and write those fields through property bindings,
 * and getConnectionSettingsFromUI packs them back into a settings object. The interpreter choices
 * leave out remote and invalid SDKs, and a null choice stands for the module's own interpreter.
 * Port text is parsed to an integer and clamped to portRange, and an empty field means null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.ide.ui.UINumericRange
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.Cell
import com.intellij.ui.layout.CellBuilder
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.PropertyBinding
import com.intellij.ui.layout.Row
import com.intellij.ui.layout.enableIf
import com.intellij.ui.layout.withTextBinding
import com.jetbrains.python.PyBundle
import com.jetbrains.python.sdk.PySdkListCellRenderer
import com.jetbrains.python.sdk.PythonSdkUtil
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.ui.createNumericRangeValidationCallback
import org.jetbrains.plugins.notebooks.jupyter.ui.installBalloonValidation
import kotlin.reflect.KMutableProperty0

class ManagedServerSettingsForm {

    /**
     * Computed once per form; both reset and the combo box setter look SDKs up by home path only
     * within this list.
     */
    val allPythonSdks: List<Sdk> =
        PythonSdkUtil.getAllSdks().filter { !PythonSdkUtil.isRemote(it) && !PythonSdkUtil.isInvalid(it) }

    var sdk: Sdk? = null
    var port: Int? = null

    fun reset(settings: ManagedServerJupyterModuleConnectionSettings) {
        // The stored home path is matched only against allPythonSdks, so a remote or invalid SDK
        // is never restored here.
        sdk = settings.sdkHomePath.let { PythonSdkUtil.findSdkByPath(allPythonSdks, it) }
        port = settings.port
    }

    fun getConnectionSettingsFromUI(): ManagedServerJupyterModuleConnectionSettings {
        // A null sdk yields a null home path; port is passed through unchanged, null included.
        return ManagedServerJupyterModuleConnectionSettings(sdk?.homePath, port)
    }

    companion object {
        /**
         * Default 8888, allowed values 1 to 65535.
         */
        val portRange = UINumericRange(8888, 1, 65535)

        private fun Cell.jbTextField(getter: () -> String,
                                     setter: (String) -> Unit,
                                     columns: Int? = null,
                                     @Nls(capitalization = Nls.Capitalization.Sentence) emptyText: String
        ): CellBuilder<JBTextField> {
            // A null column count becomes 0.
            val field = JBTextField(getter(), columns ?: 0)
            field.emptyText.text = emptyText
            return invoke(field)
              .withTextBinding(PropertyBinding(getter, setter))
        }

        internal fun Cell.jbIntTextField(prop: KMutableProperty0<Int?>,
                                         columns: Int? = null,
                                         range: UINumericRange? = null,
                                         @Nls(capitalization = Nls.Capitalization.Sentence) emptyText: String
        ): CellBuilder<JBTextField> {
            // Example: " 70000 " trims to 70000 and fit clamps it to 65535; "abc" or blank text
            // stores null; with no range the parsed value is kept as is.
            return jbTextField({ prop.get()?.toString() ?: "" },
                               { text -> prop.set(text.trim().toIntOrNull()?.let { value -> range?.fit(value) ?: value }) },
                               columns,
                               emptyText)
        }

        fun Row.managedSettingsPanel(form: ManagedServerSettingsForm,
                                     module: Module,
                                     predicate: ComponentPredicate) {
            // the leading null entry stands for the module's own interpreter
            val pythonSdks = form.allPythonSdks.toMutableList<Sdk?>().also { it.add(0, null) }

            val modelSdk = ModuleRootManager.getInstance(module).sdk
            // When the module has an SDK, the renderer labels the null entry as the project
            // default, named after that SDK.
            val renderer = modelSdk?.let {
                PySdkListCellRenderer(null, PyBundle.message("python.sdk.rendering.project.default.0", it.name), it)
            } ?: PySdkListCellRenderer(null)

            // The model starts with nothing selected; the binding then selects form.sdk.
            ComboBox(CollectionComboBoxModel(pythonSdks, null), 100).also {
                it.renderer = renderer
            }.let { interpreterComboBox ->
                row(JupyterBundle.message("Jupyter.managed.server.settings.python.interpreter")) {
                    interpreterComboBox(growX, pushX)
                        .withBinding(
                            ComboBox<Sdk?>::getSelectedItem,
                            ComboBox<Sdk?>::setSelectedItem,
                            PropertyBinding({ form.sdk }, {
                                // selectedItem is untyped, so a String item is resolved as a home
                                // path, and any other value, including the null entry, clears
                                // form.sdk.
                                form.sdk = when (it) {
                                    is Sdk -> it
                                    is String -> PythonSdkUtil.findSdkByPath(form.allPythonSdks, it)
                                    else -> null
                                }
                            })
                        )
                    // Installed only when the module SDK is remote, because then the null entry
                    // would mean running the server on that remote interpreter.
                    if (PythonSdkUtil.isRemote(modelSdk)) {
                        interpreterComboBox.installBalloonValidation { component ->
                            if ((component as? ComboBox<*>)?.selectedItem == null)
                                ValidationInfo("A remote interpreter cannot run a managed server", component)
                            else null
                        }
                    }
                }.enableIf(predicate)
            }

            row(JupyterBundle.message("Jupyter.managed.server.settings.port")) {
                // Clamping happens in the setter, and the range check here runs when the form is
                // applied.
                jbIntTextField(form::port,
                               10,
                               portRange,
                               emptyText = "<" + JupyterBundle.message("Jupyter.servers.managed.server.dynamic.port") + ">"
                ).withValidationOnApply(createNumericRangeValidationCallback(portRange, "Port"))
            }.enableIf(predicate)
        }

    }
}
