/*
 * Defines a module-based, run-target-aware run configuration for a Jupyter server. Starting it
 * yields a JupyterServerCommandLineState built from this configuration and the execution
 * environment. Reading and writing settings first runs the base module-based persistence and then
 * gives registered extensions the same XML element. Validation does not keep its own rules: it
 * loads the stored options into the settings editor's main form and reports that form's first
 * blocking validation result.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ModuleBasedConfiguration
import com.intellij.execution.configurations.RunConfigurationModule
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironmentAwareRunProfile
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.Icon
import org.jdom.Element
import org.jetbrains.plugins.notebooks.jupyter.remote.modules.JupyterRemoteEphemeralModuleManager

/**
 * The options type parameter is the Generic subclass of
 * AbstractJupyterServerRunConfigurationOptions, which jupyterOptions exposes under its abstract
 * base type.
 */
class JupyterServerRunConfiguration(project: Project, factory: ConfigurationFactory, name: String?)
  : ModuleBasedConfiguration<RunConfigurationModule, AbstractJupyterServerRunConfigurationOptions.Generic>(name, RunConfigurationModule(project), factory), TargetEnvironmentAwareRunProfile {
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return JupyterServerCommandLineState(this, environment)
  }

  override fun getIcon(): Icon {
    return JupyterServerRunConfigurationType.JUPYTER_RUN_CONFIGURATION_ICON
  }

  override fun getConfigurationEditor(): SettingsEditor<JupyterServerRunConfiguration> {
    return JupyterServerSettingsEditor(this)
  }

  /**
   * The module chooser offers every project module except those registered with the remote
   * ephemeral module manager. For example, with modules A and B where B is registered, only A is
   * returned.
   */
  override fun getValidModules(): Collection<Module> {
    val modules = ModuleManager.getInstance(project).modules
    val ephemeralManager = JupyterRemoteEphemeralModuleManager.getInstance(project)
    return modules.filterNot { ephemeralManager.isModuleRegistered(it) }
  }

  /**
   * The base class reads its state before the extensions manager does, so extensions see a
   * configuration whose module and options are already restored.
   */
  override fun readExternal(element: Element) {
    super.readExternal(element)
    JupyterServerRunConfigurationExtensionsManager.instance().readExternal(this, element)
  }

  /**
   * Writing mirrors reading: base state goes into the element first, then extension data goes into
   * the same element.
   */
  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    JupyterServerRunConfigurationExtensionsManager.instance().writeExternal(this, element)
  }

  /**
   * The cast is checked, so a ClassCastException is thrown if the options object is not an
   * AbstractJupyterServerRunConfigurationOptions.
   */
  val jupyterOptions: AbstractJupyterServerRunConfigurationOptions
    get() = options as AbstractJupyterServerRunConfigurationOptions

  /**
   * No target is rejected, and there is no default language runtime or default target name.
   */
  override fun canRunOn(target: TargetEnvironmentConfiguration) = true

  override fun getDefaultLanguageRuntimeType(): LanguageRuntimeType<*>? {
    return null
  }

  override fun getDefaultTargetName(): String? {
    return null
  }

  override fun setDefaultTargetName(targetName: String?) {
  }

  /**
   * Validation builds a temporary MainFragmentUI for the current module and resets it from the
   * stored options. The first validation entry whose okEnabled is false becomes a
   * RuntimeConfigurationError carrying that entry's message. The finally block disposes the form's
   * disposable on both paths, including when the error is thrown.
   */
  override fun checkConfiguration() {
    val panelPrecomputedData: Disposable = Disposer.newDisposable()
    try {
      val form = JupyterServerSettingsEditor.MainFragmentUI(panelPrecomputedData, configurationModule.module)
      form.resetFrom(jupyterOptions)
      form.panel.validateAll().firstOrNull { !it.okEnabled }?.let { throw RuntimeConfigurationError(it.message) }
    }
    finally {
      Disposer.dispose(panelPrecomputedData)
    }
  }
}
