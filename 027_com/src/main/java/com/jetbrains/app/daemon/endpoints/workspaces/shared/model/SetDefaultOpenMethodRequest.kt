/*
 * Carries one open-method identifier as a serializable request body under the JSON key
 * openMethodId, with equality and hash based on that value alone. It can be built with the
 * constructor or with the top-level function, which runs a setup block on a Builder and then calls
 * build.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SetDefaultOpenMethodRequest(@SerialName("openMethodId") val openMethodId: String) {

    override fun toString(): String = buildString {
        append("SetDefaultOpenMethodRequest(")
        append("openMethodId=$openMethodId")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetDefaultOpenMethodRequest) return false
        if (openMethodId != other.openMethodId) return false
        return true
    }

    override fun hashCode(): Int {
        val result = openMethodId.hashCode()
        return result
    }

    class Builder {
        /**
         * Must be set inside the block, because build reads it and an unassigned lateinit property
         * throws UninitializedPropertyAccessException.
         */
        lateinit var openMethodId: String
        internal fun build(): SetDefaultOpenMethodRequest = SetDefaultOpenMethodRequest(openMethodId)
    }
}

fun SetDefaultOpenMethodRequest(block: SetDefaultOpenMethodRequest.Builder.() -> Unit): SetDefaultOpenMethodRequest =
    SetDefaultOpenMethodRequest.Builder().apply(block).build()
