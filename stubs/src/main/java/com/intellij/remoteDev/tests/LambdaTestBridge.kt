// Stand-in for the IDE host: the remote-development lambda tests' hook that waits until the protocol's pending events are delivered
package com.intellij.remoteDev.tests

interface LambdaTestBridge {
  suspend fun syncProtocolEvents()
}
