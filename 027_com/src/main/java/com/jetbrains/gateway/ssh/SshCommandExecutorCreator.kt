/*
 * Declares an application service that builds host command executors from remote credentials and
 * picks or creates an SSH config. The companion extension looks the service up on each call. When
 * the service is absent, it throws a RuntimeException naming the class, the classloader and the
 * current client; otherwise it passes the credentials and the dialog flag through.
 */
package com.jetbrains.gateway.ssh

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface SshCommandExecutorCreator {
  fun createCommandExecutor(credentials: RemoteCredentials, allowDialogs: Boolean): HostCommandExecutor

  suspend fun guessBestSshConfigOrCreateNew(parameters: MutableMap<String, String>, deployTarget: DeployTargetInfo?): SshConfig

  companion object {
    fun RemoteCredentials.asSshHostExecutor(allowDialogs: Boolean): HostCommandExecutor {
      val clazz = SshCommandExecutorCreator::class.java
      val service = ApplicationManager.getApplication().getService(clazz)
                    ?: throw RuntimeException("Cannot find service ${clazz.name} (classloader=${clazz.classLoader}, client=${ClientId.currentOrNull})")
      return service.createCommandExecutor(this, allowDialogs)
    }
  }
}
