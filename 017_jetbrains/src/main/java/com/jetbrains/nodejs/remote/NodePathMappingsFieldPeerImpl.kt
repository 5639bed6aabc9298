/*
 * Keeps a remote path-mappings text field in step with the interpreter chosen in the settings and
 * hands the wrapped field to the caller. When the interpreter changes, the field is cleared and
 * hidden in three cases: the interpreter is not remote, its connection type offers no path
 * browser, or it has no credentials. Otherwise the field is bound to the server behind those
 * credentials. A failure to fetch the remote data goes to the error consumer as a message.
 */
package com.jetbrains.nodejs.remote

import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteInterpreterManager
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.javascript.nodejs.interpreter.remote.NodePathMappingsFieldPeer
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.remote.ext.PathsBrowserDialogProvider
import com.intellij.util.Consumer
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsField

internal class NodePathMappingsFieldPeerImpl(
  private val mappingsField: RemoteMappingsField,
  private val project: Project,
  private val errorConsumer: Consumer<String>,
) :
  NodePathMappingsFieldPeer {

  override fun getMappingsFieldWithBrowseButton(): TextFieldWithBrowseButton {
    return mappingsField.field
  }

  override fun updateInterpreter(interpreter: NodeJsInterpreter?) {
    if (interpreter !is NodeJsRemoteInterpreter) {
      mappingsField.clearAndHide()
      return
    }
    // The manager lookup may throw ExecutionException. In that case the method returns after
    // reporting the message and does not touch the field.
    val data: NodeJSRemoteSdkAdditionalData = try {
      NodeJSRemoteInterpreterManager.getInstance()!!.getRemoteSdkAdditionalData(project, interpreter)
    }
    catch (e: ExecutionException) {
      this.errorConsumer.consume(e.message)
      return
    }
    val connectionType = data.remoteConnectionType
    if (connectionType !is PathsBrowserDialogProvider || data.connectionCredentials() == null) {
      mappingsField.clearAndHide()
      return
    }
    // The field is bound by the credentials id and also receives the full SDK data, passed as the
    // generic remote SDK type.
    mappingsField.updateServerId(data.connectionCredentials().id, data as RemoteSdkAdditionalData)
  }
}
