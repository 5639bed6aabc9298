/*
 * For every remote client session in the application, suspends on that session's test host until
 * its protocol sync call completes.
 */
package com.jetbrains.rdserver.lambdaTests

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.remoteDev.tests.LambdaTestBridge
import com.intellij.util.application
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class BackendLambdaTestBridge : LambdaTestBridge {
  override suspend fun syncProtocolEvents() {
    ClientSessionsUtil.forEachSessionSuspending(application, ClientKind.REMOTE) {
      BackendLambdaTestHost.getInstance(it).syncProtocolEvents()
    }
  }
}
