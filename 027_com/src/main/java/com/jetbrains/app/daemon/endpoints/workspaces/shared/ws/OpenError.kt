/*
 * Represents the ways an open request can fail: four fixed cases with no payload, plus Unknown,
 * which holds a raw JSON object. OpenErrorSerializer picks the case from a string tag equal to
 * each SerialName.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = OpenErrorSerializer::class)
public sealed interface OpenError {
    @Serializable
    @SerialName("method-not-found")
    public data object MethodNotFoundError : OpenError

    @Serializable
    @SerialName("default-method-not-found")
    public data object DefaultMethodNotFoundError : OpenError

    @Serializable
    @SerialName("failed-to-open")
    public data object FailedToOpenError : OpenError

    @Serializable
    @SerialName("workspace-not-found")
    public data object WorkspaceNotFoundError : OpenError

    /**
     * Catch-all for tags outside the four known ones, so new server tags decode into this case
     * instead of failing.
     */
    @Serializable(with = OpenErrorUnknownSerializer::class)
    @SerialName("unknown")
    public data class Unknown(val data: JsonObject) : OpenError
}
