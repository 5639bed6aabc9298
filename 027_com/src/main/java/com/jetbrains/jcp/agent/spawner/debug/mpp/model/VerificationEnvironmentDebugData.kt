/*
 * Serializable record of the identifiers for one verification environment, plus two optional
 * snapshot keys that default to null. Equality, hashing and the text form are written out by hand
 * over the same six fields. A mutable Builder gathers those fields for the DSL factory below,
 * which runs a configuration block and then calls build.
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName matches its property name, so JSON keys equal the Kotlin names; when either
 * snapshot key is missing from input, it decodes as null.
 */
@Serializable
class VerificationEnvironmentDebugData(
    @SerialName("id")
    val id: String,
    @SerialName("orcaEnvId")
    val orcaEnvId: String,
    @SerialName("envConfigId")
    val envConfigId: String,
    @SerialName("promotedEnvConfigId")
    val promotedEnvConfigId: String,
    @SerialName("snapshotKey")
    val snapshotKey: String? = null,
    @SerialName("systemSnapshotKey")
    val systemSnapshotKey: String? = null,
) {
    override fun toString() = buildString {
        append("VerificationEnvironmentDebugData(")
        append("id=$id, ")
        append("orcaEnvId=$orcaEnvId, ")
        append("envConfigId=$envConfigId, ")
        append("promotedEnvConfigId=$promotedEnvConfigId, ")
        append("snapshotKey=$snapshotKey, ")
        append("systemSnapshotKey=$systemSnapshotKey")
        append(")")
    }

    /**
     * Fields are compared in declaration order; nullable keys use ==, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerificationEnvironmentDebugData) return false
        if (id != other.id) return false
        if (orcaEnvId != other.orcaEnvId) return false
        if (envConfigId != other.envConfigId) return false
        if (promotedEnvConfigId != other.promotedEnvConfigId) return false
        if (snapshotKey != other.snapshotKey) return false
        if (systemSnapshotKey != other.systemSnapshotKey) return false
        return true
    }

    /**
     * Null keys add 0 to the hash, which matches how equals treats two nulls.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + orcaEnvId.hashCode()
        result = 31 * result + envConfigId.hashCode()
        result = 31 * result + promotedEnvConfigId.hashCode()
        result = 31 * result + (snapshotKey?.hashCode() ?: 0)
        result = 31 * result + (systemSnapshotKey?.hashCode() ?: 0)
        return result
    }

    class Builder {
        lateinit var id: String
        lateinit var orcaEnvId: String
        lateinit var envConfigId: String
        lateinit var promotedEnvConfigId: String
        var snapshotKey: String? = null
        var systemSnapshotKey: String? = null
        /**
         * If any of the four lateinit fields was never set in the block, reading it here throws
         * UninitializedPropertyAccessException.
         */
        internal fun build() = VerificationEnvironmentDebugData(id, orcaEnvId, envConfigId, promotedEnvConfigId, snapshotKey, systemSnapshotKey)
    }
}

// DSL-style factory: configures a Builder with the given block and builds the instance.
fun VerificationEnvironmentDebugData(block: VerificationEnvironmentDebugData.Builder.() -> Unit) =
    VerificationEnvironmentDebugData.Builder().apply(block).build()
