/*
 * Declares the daemon's SSH operations as suspend calls: connecting, executing a command, setting
 * its keep-alive, closing its input and terminating it. Each call takes one request model and
 * returns its matching response. A handle comes from DaemonClient.daemonSshApi, which backs it
 * with the client's apiHttpClient.
 */
package com.jetbrains.app.daemon.endpoints.ssh.client

import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.CloseInputResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SetCommandKeepAliveRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.SetCommandKeepAliveResponse
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandRequest
import com.jetbrains.app.daemon.endpoints.ssh.shared.model.TerminateCommandResponse

/**
 * Every method is a suspend function, so it must be called from a coroutine.
 */
interface DaemonSshApi {
  suspend fun connect(request: ConnectRequest): ConnectResponse
  suspend fun terminateCommand(request: TerminateCommandRequest): TerminateCommandResponse
  suspend fun setCommandKeepAlive(request: SetCommandKeepAliveRequest): SetCommandKeepAliveResponse
  suspend fun executeCommand(request: ExecuteCommandRequest): ExecuteCommandResponse
  suspend fun closeInput(request: CloseInputRequest): CloseInputResponse
}
