/*
 * Models a debug session record that kotlinx.serialization can read and write. It holds
 * identifiers, exposed ports, log file entries, an external URL and optional error texts.
 * Equality, hashing and the string form are written out by hand over all eight properties. A
 * mutable Builder gathers values, and its internal build() creates the immutable object. The
 * top-level SessionDebugData(block) function is the public way to reach build().
 */
package com.jetbrains.jcp.agent.spawner.debug.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class SessionDebugData(
    @SerialName("id")
    val id: String,
    @SerialName("devEnvId")
    val devEnvId: String,
    @SerialName("exposedPorts")
    val exposedPorts: List<DebugExposedPortData>,
    @SerialName("logs")
    val logs: List<LogFileInfo>,
    @SerialName("externalUrl")
    val externalUrl: String,
    @SerialName("logsException")
    val logsException: String? = null,
    @SerialName("orcaRemoteTerminal")
    @Deprecated("This property is deprecated.")
    val orcaRemoteTerminal: String? = null,
    @SerialName("getEnvException")
    val getEnvException: String? = null
) {

    override fun toString(): String = buildString {
        append("SessionDebugData(")
        append("id=$id, ")
        append("devEnvId=$devEnvId, ")
        append("exposedPorts=$exposedPorts, ")
        append("logs=$logs, ")
        append("externalUrl=$externalUrl, ")
        append("logsException=$logsException, ")
        append("orcaRemoteTerminal=$orcaRemoteTerminal, ")
        append("getEnvException=$getEnvException")
        append(")")
    }

    /**
     * Compares every property. Lists are compared element by element in order, so the same ports
     * in another order make the objects unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionDebugData) return false
        if (id != other.id) return false
        if (devEnvId != other.devEnvId) return false
        if (exposedPorts != other.exposedPorts) return false
        if (logs != other.logs) return false
        if (externalUrl != other.externalUrl) return false
        if (logsException != other.logsException) return false
        if (orcaRemoteTerminal != other.orcaRemoteTerminal) return false
        if (getEnvException != other.getEnvException) return false
        return true
    }

    /**
     * Combines the same properties as equals, in declaration order, multiplying by 31 at each
     * step. A null field adds 0, so equal objects always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + devEnvId.hashCode()
        result = 31 * result + exposedPorts.hashCode()
        result = 31 * result + logs.hashCode()
        result = 31 * result + externalUrl.hashCode()
        result = 31 * result + (logsException?.hashCode() ?: 0)
        result = 31 * result + (orcaRemoteTerminal?.hashCode() ?: 0)
        result = 31 * result + (getEnvException?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        public lateinit var id: String
        public lateinit var devEnvId: String
        public lateinit var exposedPorts: List<DebugExposedPortData>
        public lateinit var logs: List<LogFileInfo>
        public lateinit var externalUrl: String
        public var logsException: String? = null
        @Deprecated("This property is deprecated.")
        public var orcaRemoteTerminal: String? = null
        public var getEnvException: String? = null
        /**
         * Reading an unset lateinit property here throws UninitializedPropertyAccessException. So
         * id, devEnvId, exposedPorts, logs and externalUrl must all be assigned first, while the
         * nullable ones may stay null.
         */
        internal fun build(): SessionDebugData = SessionDebugData(
            id, devEnvId, exposedPorts, logs, externalUrl, this.logsException, this.orcaRemoteTerminal,
            this.getEnvException
        )
    }
}
