// Stand-in for the IDE host: the log of the JSON-RPC layer.
package org.jetbrains.rpc

import com.intellij.openapi.diagnostic.Logger

val LOG: Logger = Logger.getInstance("#org.jetbrains.rpc")
