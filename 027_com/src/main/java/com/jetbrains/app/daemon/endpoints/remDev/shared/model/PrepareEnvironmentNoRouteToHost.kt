/*
 * Represents the prepare-environment failure tagged "no_route_to_host", which carries no fields,
 * so any two instances compare equal and share one hash code.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("no_route_to_host")
@JsonClassDiscriminator("code")
public class PrepareEnvironmentNoRouteToHost : PrepareEnvironmentFailure {
    override fun toString(): String = buildString {
        append("PrepareEnvironmentNoRouteToHost(")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrepareEnvironmentNoRouteToHost) return false
        return true
    }

    /**
     * Hashing a fixed string gives every instance the same hash, which matches equals treating all
     * instances as equal.
     */
    override fun hashCode(): Int = "PrepareEnvironmentNoRouteToHost".hashCode()

    /**
     * The factory's block runs on this Builder, which has no properties to set.
     */
    public class Builder {
        internal fun build(): PrepareEnvironmentNoRouteToHost = PrepareEnvironmentNoRouteToHost()
    }
}
