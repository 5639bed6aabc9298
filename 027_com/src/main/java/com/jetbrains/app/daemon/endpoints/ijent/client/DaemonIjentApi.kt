/*
 * Declares suspending calls to deploy and to end sessions, so callers must run them from a
 * coroutine; each call takes a request model and returns its matching response model.
 */
package com.jetbrains.app.daemon.endpoints.ijent.client

import com.jetbrains.app.daemon.endpoints.ijent.shared.model.IjentDeployRequest
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.IjentDeployResponse
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.TerminateIjentSessionRequest
import com.jetbrains.app.daemon.endpoints.ijent.shared.model.TerminateIjentSessionResponse

public interface DaemonIjentApi {
  public suspend fun deploy(request: IjentDeployRequest): IjentDeployResponse

  /**
   * Terminate the provided session.
   */
  public suspend fun terminateSession(request: TerminateIjentSessionRequest): TerminateIjentSessionResponse
}
