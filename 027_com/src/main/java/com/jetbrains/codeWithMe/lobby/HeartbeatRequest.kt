package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A lobby message, registered in [lobbyModelSerializerModule]; no caller here reads or sets a field of it.
 */
@Serializable
class HeartbeatRequest
