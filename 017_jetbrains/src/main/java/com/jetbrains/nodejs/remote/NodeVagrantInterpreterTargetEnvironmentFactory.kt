/*
 * Builds the target environment request for a Node.js remote interpreter whose connection
 * credentials are Vagrant-based, and supplies the path mapper for such interpreters. The request
 * pairs a Vagrant configuration, filled from the credentials' Vagrant folder and machine name,
 * with an SSH request aimed at the guest machine. For any other credentials type no case matches,
 * so null is returned.
 */
package com.jetbrains.nodejs.remote

import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.remote.NodeJSRemoteSdkAdditionalData
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.ext.CredentialsCase
import com.intellij.util.PathMapper
import com.jetbrains.nodejs.run.NodeRemoteInterpreterTargetEnvironmentFactory
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentConfiguration
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentRequest

class NodeVagrantInterpreterTargetEnvironmentFactory : NodeRemoteInterpreterTargetEnvironmentFactory {

  override fun createTargetEnvironmentRequest(remoteInterpreter: NodeJsRemoteInterpreter,
                                              project: Project,
                                              data: NodeJSRemoteSdkAdditionalData,
                                              options: NodeTargetRun.Options): TargetEnvironmentRequest? {
    // The Ref carries the request out of the credentials-case lambda; it stays empty, and get()
    // then yields null, when the credentials are not Vagrant ones.
    val result = Ref<TargetEnvironmentRequest>()
    data.connectionCredentials().switchType(arrayOf(
      CredentialsCase.create(VagrantCredentialsType.getInstance()) { holder: VagrantBasedCredentialsHolder? ->
        val config = VagrantEnvironmentConfiguration()
        // The holder parameter is nullable but asserted here, so a null holder throws
        // NullPointerException.
        config.vagrantFolder = holder!!.vagrantFolder
        config.machineName = holder.machineName
        // The SSH request gets the same config object, whose guest platform is read after the
        // folder and machine name are set.
        result.set(VagrantEnvironmentRequest(config, SshRemoteEnvironmentRequest(project, config, config.guestMachinePlatform)))
      }
    ))
    return result.get()
  }

  /**
   * Path mapping goes to the shared remote-interpreter helper and does not depend on the
   * credentials type.
   */
  override fun getPathMapper(project: Project, data: NodeJSRemoteSdkAdditionalData): PathMapper =
    NodeRemoteInterpreterUtil.findPathMapper(project, data)

}
