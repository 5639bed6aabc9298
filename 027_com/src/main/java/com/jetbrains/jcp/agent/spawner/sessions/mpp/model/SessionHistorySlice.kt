/*
 * Holds one page of conversation history, a list of SessionHistoryMessage entries plus
 * PaginationMetaData, serialized under "messages" and "pagination"; equality and hashing compare
 * both by value, and the nested Builder gathers them before build.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class SessionHistorySlice(
    @SerialName("messages")
    public val messages: List<SessionHistoryMessage>,
    @SerialName("pagination")
    public val pagination: PaginationMetaData,
) {
    override fun toString(): String = buildString {
        append("SessionHistorySlice(")
        append("messages=$messages, ")
        append("pagination=$pagination")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionHistorySlice) return false
        // List equality compares elements in order using SessionHistoryMessage.equals, so two
        // slices holding the same messages in a different order are not equal.
        if (messages != other.messages) return false
        if (pagination != other.pagination) return false
        return true
    }

    override fun hashCode(): Int {
        var result = messages.hashCode()
        result = 31 * result + pagination.hashCode()
        return result
    }

    public class Builder {
        public lateinit var messages: List<SessionHistoryMessage>
        public lateinit var pagination: PaginationMetaData

        internal fun build(): SessionHistorySlice = SessionHistorySlice(messages, pagination)
    }
}
