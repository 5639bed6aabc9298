/*
 * Registers a Jupyter server run configuration type that exists only when ManagedServerKind.get()
 * is RUN_CONF. The init block removes it for the other kinds, and both the type and the factory
 * built by factory() check the same kind again in isApplicable. Templates are
 * JupyterServerRunConfiguration instances, and both take their options class from the
 * JupyterServerRunConfigurationPathForm singleton.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.server.ManagedServerKind

class JupyterServerRunConfigurationType : SimpleConfigurationType(
  ID,
  JupyterBundle.message("jupyter.server.run.configuration.type.name"),
  JupyterBundle.message("jupyter.server.run.configuration.type.description"),
  NotNullLazyValue.atomicLazy { JUPYTER_RUN_CONFIGURATION_ICON }
) {

  init {
    // The run configuration type is only registered when servers are managed via run configurations
    when (ManagedServerKind.get()) {
      ManagedServerKind.LEGACY -> throw ExtensionNotApplicableException.create()
      ManagedServerKind.EXTENDED -> throw ExtensionNotApplicableException.create()
      ManagedServerKind.RUN_CONF -> Unit
    }
  }

  // This template is named after the type's display name, while the factory's template uses the
  // fixed name "Jupyter Server".
  override fun createTemplateConfiguration(project: Project): RunConfiguration = JupyterServerRunConfiguration(project, this, name)

  override fun isDumbAware() = true

  // Reads the kind on every call instead of relying on the init check; for RUN_CONF it defers to
  // the base class rule.
  override fun isApplicable(project: Project) = when (ManagedServerKind.get()) {
    ManagedServerKind.LEGACY -> false
    ManagedServerKind.EXTENDED -> false
    ManagedServerKind.RUN_CONF -> super.isApplicable(project)
  }

  override fun getOptionsClass() = JupyterServerRunConfigurationPathForm.instance().optionsClass

  companion object {

    const val ID = "JupyterServerRunConfigurationType"

    internal val JUPYTER_RUN_CONFIGURATION_ICON: Icon by lazy { createJupyterRunConfigurationIcon() }

    /**
     * Looks up the registered instance of this type and wraps it in a new anonymous factory on
     * each call, with the same ID as the type.
     */
    fun factory() = ConfigurationTypeUtil.findConfigurationType(JupyterServerRunConfigurationType::class.java).let {
      object : ConfigurationFactory(it) {

        override fun getId() = ID

        override fun isApplicable(project: Project) = when (ManagedServerKind.get()) {
          ManagedServerKind.LEGACY -> false
          ManagedServerKind.EXTENDED -> false
          ManagedServerKind.RUN_CONF -> super.isApplicable(project)
        }

        override fun createTemplateConfiguration(project: Project): JupyterServerRunConfiguration = 
          JupyterServerRunConfiguration(project, this, "Jupyter Server")

        override fun getOptionsClass() = JupyterServerRunConfigurationPathForm.instance().optionsClass
      }
    }
  }
}
