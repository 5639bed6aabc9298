/*
 * Holds the Python interpreter and port for a Jupyter server that runs locally and is managed
 * here. `reset` loads them from saved settings, and `getConnectionSettingsFromUI` packs them back
 * into settings. The companion's `Row.managedSettingsPanel` adds two rows, an interpreter combo
 * box and a port field, bound to the form's `sdk` and `port`. Both rows are enabled only while the
 * given predicate holds.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.ide.ui.UINumericRange
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsContexts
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
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import kotlin.reflect.KMutableProperty0

/**
 * A form for connecting to a managed local Jupyter server
 */
internal class ManagedServerSettingsForm {
  /**
   * The SDK is looked up by home path, and only among the non-remote, valid SDKs in
   * `allPythonSdks`, so a saved path pointing at a remote or invalid SDK is not matched there.
   */
  fun reset(settings: ManagedServerJupyterModuleConnectionSettings) {
    sdk = PythonSdkUtil.findSdkByPath(allPythonSdks, settings.sdkHomePath)
    port = settings.port
  }

  /**
   * Computed once, when the form is constructed; SDKs added or repaired later appear only in a new
   * form instance.
   */
  private val allPythonSdks : List<Sdk> = PythonSdkUtil.getAllSdks().filter {
    !PythonSdkUtil.isRemote(it)
    && !PythonSdkUtil.isInvalid(it)
  }

  private var sdk : Sdk? = null
  var port : Int? = null

  fun getConnectionSettingsFromUI() : ManagedServerJupyterModuleConnectionSettings {
    // A null `sdk` gives a null home path.
    return ManagedServerJupyterModuleConnectionSettings(sdk?.homePath, port)
  }

  companion object {

    fun Row.managedSettingsPanel(form: ManagedServerSettingsForm, module: Module, predicate: ComponentPredicate) {
      val pythonSdk = form.allPythonSdks

      // A copy is made so that inserting the leading null entry leaves `form.allPythonSdks`
      // unchanged.
      val interpreters = pythonSdk.toMutableList<Sdk?>()
      interpreters.add(0, null)
      val moduleInterpreter = ModuleRootManager.getInstance(module).sdk
      // Used by the binding's setter: picking the empty entry stores the module's SDK in
      // `form.sdk`, or null when the module has none.
      val defaultInterpreterPrefix = moduleInterpreter
      val interpretersComboBoxModel = CollectionComboBoxModel(interpreters, null)
      // With a module SDK the renderer gets a project-default label built from that SDK's name;
      // without one it uses the plain renderer.
      val interpreterRenderer = moduleInterpreter?.let {
        val projectDefaultName = PyBundle.message("python.sdk.rendering.project.default.0", it.name)
        PySdkListCellRenderer(projectDefaultName, it)
      } ?: PySdkListCellRenderer()

      val interpreterComboBox = ComboBox(interpretersComboBoxModel, 100).apply {
        renderer = interpreterRenderer
      }
      row(JupyterBundle.message("Jupyter.managed.server.settings.python.interpreter")) {
        // the empty entry stands for the module's default interpreter
        interpreterComboBox()
          .withBinding({ it.selectedItem as Sdk? },
                       { component, value -> component.selectedItem = value },
                       PropertyBinding({ form.sdk }, { form.sdk = it ?: defaultInterpreterPrefix }))
      }.enableIf(predicate)

      row(JupyterBundle.message("Jupyter.managed.server.settings.port")) {
        // An empty field shows 8888 as a hint, but its value is stored as null rather than 8888.
        jbIntTextField(form::port, range = portRange, emptyText = portRange.defaultValue.toString())
      }.enableIf(predicate)
    }

    /**
     * Default 8888, allowed bounds 1 to 65535.
     */
    private val portRange = UINumericRange(8888, 1, 65535)

    /**
     * Text that is not an integer is stored as null, and integers go through `range.fit` when a
     * range is given. For example, "70000" becomes 65535, "0" becomes 1 and "abc" becomes null.
     */
    private fun Cell.jbIntTextField(prop: KMutableProperty0<Int?>, columns: Int? = null, range: UINumericRange? = null,
                                    @NlsContexts.StatusText emptyText: String)
      = jbTextField({ prop.get()?.toString() ?: "" },
                    { value -> prop.set(value.toIntOrNull()?.let { range?.fit(it) ?: it }) },
                    columns, emptyText)

    /**
     * The initial text comes from `getter` once. Later apply and reset go through the
     * `PropertyBinding`, so the field and the property stay in step only through `getter` and
     * `setter`.
     */
    private fun Cell.jbTextField(getter: () -> String,
                                 setter: (String) -> Unit,
                                 columns: Int? = null,
                                 @NlsContexts.StatusText emptyText: String): CellBuilder<JBTextField> {
      val value = getter()
      val component = JBTextField(value, columns ?: 0).apply {
        this.emptyText.text = emptyText
      }
      return component().withTextBinding(PropertyBinding(getter, setter))
    }

  }
}
