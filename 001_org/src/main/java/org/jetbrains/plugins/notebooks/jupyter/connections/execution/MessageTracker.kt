package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import java.util.concurrent.ConcurrentHashMap

class MessageTracker {
    private val sessionIdToCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()
    private val sessionIdToNonCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()

    fun codeMessageExecuted(sessionId: String, messageId: String) {
        sessionIdToCodeMessages.computeIfAbsent(sessionId) { LinkedHashSet() }.add(messageId)
    }

    fun nonCodeMessageExecuted(sessionId: String, messageId: String) {
        sessionIdToNonCodeMessages.computeIfAbsent(sessionId) { LinkedHashSet() }.add(messageId)
    }

    /**
     * Returns false for a tracked non-code message and drops it; otherwise returns true once the
     * session has no pending code messages, including when none were ever recorded.
     */
    fun handleExecutionFinished(sessionId: String, messageId: String): Boolean {
        val commMessages = sessionIdToNonCodeMessages[sessionId]
        if (commMessages?.contains(messageId) == true) {
            commMessages.remove(messageId)
            return false
        }

        val executedMessages = sessionIdToCodeMessages[sessionId]
        executedMessages?.remove(messageId)

        return executedMessages.isNullOrEmpty()
    }
}
