/*
 * Describes an upsert request as a kotlinx-serializable value whose JSON keys are toolPath,
 * toolName, productCode and icon. Equality and hashing compare all four properties, so two
 * requests with the same fields count as equal. A mutable Builder collects the fields before build
 * creates the immutable instance.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IntellijOpenMethodUpsertRequest(
    @SerialName("toolPath") val toolPath: String,
    @SerialName("toolName") val toolName: String,
    @SerialName("productCode") val productCode: String,
    @SerialName("icon") val icon: Icon? = null
) {
    override fun toString(): String = buildString {
        append("IntellijOpenMethodUpsertRequest(")
        append("toolPath=$toolPath, ")
        append("toolName=$toolName, ")
        append("productCode=$productCode, ")
        append("icon=$icon")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijOpenMethodUpsertRequest) return false
        if (toolPath != other.toolPath) return false
        if (toolName != other.toolName) return false
        if (productCode != other.productCode) return false
        if (icon != other.icon) return false
        return true
    }

    override fun hashCode(): Int {
        var result = toolPath.hashCode()
        result = 31 * result + toolName.hashCode()
        result = 31 * result + productCode.hashCode()
        // A null icon adds 0, which keeps the hash consistent with equals treating two null icons
        // as equal.
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    class Builder {
        lateinit var toolPath: String
        lateinit var toolName: String
        lateinit var productCode: String
        var icon: Icon? = null

        /**
         * If any of the three lateinit strings is left unset, this throws
         * UninitializedPropertyAccessException, while icon may stay null.
         */
        internal fun build(): IntellijOpenMethodUpsertRequest = IntellijOpenMethodUpsertRequest(
            toolPath = toolPath,
            toolName = toolName,
            productCode = productCode,
            icon = icon
        )
    }
}
