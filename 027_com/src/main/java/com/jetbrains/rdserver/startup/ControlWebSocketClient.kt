/*
 * Holds a file-private logger keyed to the ControlWebSocketClient class.
 */
package com.jetbrains.rdserver.startup

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(ControlWebSocketClient::class.java)
