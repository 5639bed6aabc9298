/*
 * Models the inputs for deploying to a host as three nested stages, each adding data to the one
 * before it. WithHostInfo holds a logging command executor. Its upgrade, given a
 * HighLevelHostAccessor, returns a WithDeployedWorker. That class's upgrade, given a project path
 * and a deploy target, returns a FullySpecified. Each later stage subclasses the earlier one and
 * reuses its executor, so it can be passed wherever an earlier stage is expected.
 */
package com.jetbrains.gateway.ssh

import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.gateway.plugins.getRemoteTypeByStackTrace
import com.jetbrains.gateway.ssh.deploy.DeployTargetInfo
import com.jetbrains.gateway.ssh.deploy.LoggingHostCommandExecutorWrapper

sealed class HostDeployInputs {

  open class WithHostInfo(
    val loggingCommandExecutor: LoggingHostCommandExecutorWrapper,
  ) : HostDeployInputs() {

    @Deprecated("Use RemoteCredentials")
    constructor(sshConfig : SshConfig) : this(sshConfig.copyToCredentials())
    constructor(remoteCredentials : RemoteCredentials) : this(LoggingHostCommandExecutorWrapper(with(SshCommandExecutorCreator) { remoteCredentials.asSshHostExecutor(true) }))

    fun upgrade(
      executor: HighLevelHostAccessor,
    ): WithDeployedWorker =
      WithDeployedWorker(executor, this)

    override fun toString(): String =
      "WithHostInfo(loggingCommandExecutor=$loggingCommandExecutor)"
  }

  open class WithDeployedWorker(
    val hostAccessor: HighLevelHostAccessor,
    hostInfo: WithHostInfo,
  ) : WithHostInfo(hostInfo.loggingCommandExecutor) {

    fun upgrade(
      remoteProjectPath: String,
      deployTarget: DeployTargetInfo,
    ): FullySpecified =
      FullySpecified(remoteProjectPath, deployTarget, this)

    override fun toString(): String =
      "WithDeployedWorker(hostAccessor=$hostAccessor, base=${super.toString()})"
  }


  class FullySpecified(
    val remoteProjectPath: String,
    val deployTarget: DeployTargetInfo,
    remoteInfo: WithDeployedWorker,
  ) : WithDeployedWorker(remoteInfo.hostAccessor, remoteInfo) {

    /**
     * Evaluated once at construction, so the value depends on the call stack at the moment this
     * object is created.
     */
    internal val remoteTypeByTrace: String? = getRemoteTypeByStackTrace(1)

    override fun toString(): String =
      "FullySpecified(remoteProjectPath='$remoteProjectPath', deployTarget=$deployTarget, base=${super.toString()})"
  }
}
