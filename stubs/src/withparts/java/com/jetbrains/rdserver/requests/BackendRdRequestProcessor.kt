// Stand-in for the IDE host: the split-mode backend's processor of one kind of client request (rd request models)
package com.jetbrains.rdserver.requests

import com.jetbrains.rd.ide.requests.ChangeScope

interface BackendRdRequestProcessor<T> {
  val description: String

  suspend fun execute(context: RequestExecutionContext, changeScope: ChangeScope, request: T)
}
