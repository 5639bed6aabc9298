/*
 * Holds one history entry, its index and its text, serialized under the keys "index" and
 * "message", with equality and hashing by value over both fields; the nested Builder gathers the
 * fields before build makes an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

/**
 * A single message in the conversation history.
 *
 * @property index The index of the message in an array of messages
 */
@Serializable
public class SessionHistoryMessage(
    @SerialName("index")
    public val index: Int,
    @SerialName("message")
    public val message: String,
) {
    override fun toString(): String = buildString {
        append("SessionHistoryMessage(")
        append("index=$index, ")
        append("message=$message")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionHistoryMessage) return false
        if (index != other.index) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // Int.hashCode is the value itself, so index 2 with a message hash of 5 gives 31 * 2 + 5 =
        // 67.
        var result = index.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    public class Builder {
        /**
         * Reading index before it is set throws, as with message below, so both must be assigned
         * before build is called.
         */
        public var index: Int by Delegates.notNull()
        public lateinit var message: String

        internal fun build(): SessionHistoryMessage = SessionHistoryMessage(index, message)
    }
}
