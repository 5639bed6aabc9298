/*
 * Adds a path-mappings editor and a validation check to Node.js run configurations whose
 * interpreter is remote over SSH or Vagrant. Applicability and checking both go through
 * getRemoteData, which swallows lookup failures and returns null, so such configurations are left
 * alone. The editor gets its mappings field from the remote interpreter manager and refreshes it
 * on reset. A problem reported by the field is held and raised as a warning when settings are
 * applied. The check waits up to one second for path mappings and rejects an empty result.
 */
package com.jetbrains.nodejs.remote

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile
import com.intellij.javascript.nodejs.execution.runConfiguration.AbstractNodeRunConfigurationExtension
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteInterpreterManager
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodePathMappingsFieldPeer
import com.intellij.openapi.Disposable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.jetbrains.nodejs.NodeJSBundle
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import java.util.concurrent.TimeUnit
import javax.swing.JComponent

internal class NodeSshVagrantRunConfigurationExtension : AbstractNodeRunConfigurationExtension() {

  /**
   * Applies only when the interpreter resolves to SSH or Vagrant remote data. A failed lookup
   * counts as not applicable.
   */
  override fun isApplicableFor(configuration: AbstractNodeTargetRunProfile): Boolean {
    return getRemoteData(configuration) != null
  }

  override fun shouldExtendMainEditor(): Boolean {
    return true
  }

  override fun <P : AbstractNodeTargetRunProfile> createEditor(configuration: P): SettingsEditor<P> {
    return RemoteMappingsEditor(configuration)
  }

  override fun getEditorTitle(): String? {
    return null
  }

  @Throws(RuntimeConfigurationException::class)
  override fun checkConfiguration(configuration: AbstractNodeTargetRunProfile) {
    val data = getRemoteData(configuration) ?: return
    val pathMappingsFetcher = NodePathMappingsFetcher.getInstance(configuration.project)
    try {
      // The wait is bounded at 1000 ms. A null result passes without error; only a non-null, empty
      // set of mappings is rejected.
      val pathMappingSettings = pathMappingsFetcher.calcPathMappingsOrGetLastResult(data, 1000, TimeUnit.MILLISECONDS)
      if (pathMappingSettings != null && pathMappingSettings.isEmpty) {
        throw RuntimeConfigurationError(NodeJSBundle.message("dialog.message.path.mappings.for.selected.interpreter.are.set"))
      }
    }
    catch (e: ExecutionException) {
      // A failed fetch becomes a configuration error that carries the exception message.
      throw RuntimeConfigurationError(NodeJSBundle.message("dialog.message.error.during.checking.remote.mappings", e.message))
    }
  }

  private class RemoteMappingsEditor<T : AbstractNodeTargetRunProfile>(private val configuration: T) : SettingsEditor<T>() {

    /**
     * Both lateinit fields are set in createEditor, so reset and dispose must come after it or
     * they throw.
     */
    private lateinit var mappingsFieldPeer: NodePathMappingsFieldPeer
    private lateinit var disposable: Disposable
    /**
     * Holds the last problem the mappings field reported. It stays set until the field reports
     * again and is surfaced only on apply.
     */
    private var delayedRemoteProblem: String? = null

    override fun resetEditorFrom(s: T) {
      mappingsFieldPeer.updateInterpreter(s.interpreter)
    }

    @Throws(ConfigurationException::class)
    override fun applyEditorTo(s: T) {
      if (delayedRemoteProblem != null) {
        // Thrown as a warning, so apply reports the held problem instead of staying silent.
        throw RuntimeConfigurationWarning(delayedRemoteProblem)
      }
    }

    override fun createEditor(): JComponent {
      val remoteMappingsLabel = JBLabel(NodeJSBundle.message("label.path.mappings"))
      disposable = Disposer.newDisposable()
      // The callback stores the problem and fires a state change so listeners re-run apply and see
      // it.
      mappingsFieldPeer =
        NodeJSRemoteInterpreterManager.getInstance()!!.createRemoteMappingsField(configuration.project, disposable) { problem ->
          delayedRemoteProblem = problem
          fireEditorStateChanged()
        }
      return FormBuilder().addLabeledComponent(remoteMappingsLabel, mappingsFieldPeer.mappingsFieldWithBrowseButton).panel
    }

    override fun disposeEditor() {
      // Disposing this handle releases whatever the mappings field registered against it when it
      // was created.
      Disposer.dispose(disposable)
    }
  }

  companion object {
    private fun getRemoteData(configuration: AbstractNodeTargetRunProfile): NodeJSRemoteSdkAdditionalData? {
      try {
        val data = findRemoteSdkAdditionalData(configuration.project, configuration.interpreter)
        // Keeps only SSH or Vagrant connection types. Other remote types and lookups that throw
        // both end in null.
        if (data != null && RemoteSdkUtil.isSshOrVagrantCredentialType(data.remoteConnectionType)) {
          return data
        }
      }
      catch (ignored: ExecutionException) {
      }
      return null
    }
  }
}
