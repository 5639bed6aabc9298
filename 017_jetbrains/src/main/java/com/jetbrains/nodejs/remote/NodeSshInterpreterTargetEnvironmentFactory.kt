/*
 * Builds SSH target environment requests for remote Node.js interpreters. The credentials in the
 * interpreter's SDK data are dispatched by type. Plain SSH credentials are loaded into a new SSH
 * config through the UI data model. SSH-config credentials are looked up by id in the project's
 * config manager. Either branch produces an SSH request on a UNIX target platform. The path mapper
 * comes from the shared helper in the same package.
 */
package com.jetbrains.nodejs.remote

import com.intellij.execution.ExecutionException
import com.intellij.execution.Platform
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetPlatform
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.remote.SshConfigCredentialsHolder
import com.intellij.remote.ext.CredentialsCase
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.config.unified.SshConfigManager
import com.intellij.ssh.ui.unified.SshUiData
import com.intellij.util.PathMapper
import com.jetbrains.nodejs.NodeJSBundle
import com.jetbrains.nodejs.run.NodeRemoteInterpreterTargetEnvironmentFactory
import com.jetbrains.plugins.remotesdk.SshConfigCredentialsType
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration

class NodeSshInterpreterTargetEnvironmentFactory : NodeRemoteInterpreterTargetEnvironmentFactory {

  @Throws(ExecutionException::class)
  override fun createTargetEnvironmentRequest(remoteInterpreter: NodeJsRemoteInterpreter,
                                              project: Project,
                                              data: NodeJSRemoteSdkAdditionalData,
                                              options: NodeTargetRun.Options): TargetEnvironmentRequest? {
    // Each credential case runs as a lambda inside switchType, so its request is passed out
    // through a Ref. If no case stores a value, get() returns null and so does this method.
    val requestRef = Ref<TargetEnvironmentRequest>()
    data.connectionCredentials().switchType(CredentialsCase.create(SshCredentialsType.getInstance()) {
      val uiData = SshUiData(SshConfig(true), false)
      // A fresh config is filled from the credentials, and that config, not the credentials
      // object, is handed to the request.
      uiData.loadFromCredentials(it)
      requestRef.set(createSshRequest(project, uiData.config))
    }, CredentialsCase.create(SshConfigCredentialsType.getInstance()) {
      // A config id with no match aborts with a localized ExecutionException naming the id, thrown
      // from inside the case lambda.
      val config = SshConfigManager.getInstance(project).findConfig(it.sshId)
                   ?: throw ExecutionException(NodeJSBundle.message("remote.ssh.cannot.find.ssh.config.error.message", (it as SshConfigCredentialsHolder).sshId))
      requestRef.set(createSshRequest(project, config))
    })
    return requestRef.get()
  }


  private fun createSshRequest(project: Project,
                               sshConfig: SshConfig): SshRemoteEnvironmentRequest {
    val configuration = SshTargetEnvironmentConfiguration()
    configuration.setSshConfig(sshConfig)
    // The platform is fixed to UNIX whichever branch built the config.
    return SshRemoteEnvironmentRequest(project, configuration, TargetPlatform(Platform.UNIX))
  }

  override fun getPathMapper(project: Project,
                             data: NodeJSRemoteSdkAdditionalData): PathMapper {
    return findPathMapper(project, data)
  }

}
