/*
 * Serializable organization record with an id, a name and a nested workspace list, plus a mutable
 * Builder that the DSL function uses.
 */
package com.jetbrains.app.daemon.endpoints.authn.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthNOrganization(
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("workspaces")
    val workspaces: List<AuthNWorkspace>,
) {
    class Builder() {
        lateinit var id: String
        lateinit var name: String
        /**
         * All three lateinit fields must be set before build, or it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var workspaces: List<AuthNWorkspace>

        internal fun build(): AuthNOrganization = AuthNOrganization(
            id = id,
            name = name,
            workspaces = workspaces
        )
    }
}
