package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import java.util.concurrent.ConcurrentHashMap

class MessageTracker {
    private val sessionIdToCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()
    private val sessionIdToNonCodeMessages = ConcurrentHashMap<String, MutableSet<String>>()
    private val sessionIdToPendingAsyncOutputs = ConcurrentHashMap<String, Int>()

    fun codeMessageExecuted(sessionId: String, messageId: String) {
        sessionIdToCodeMessages.computeIfAbsent(sessionId) { LinkedHashSet() }.add(messageId)
    }

    fun nonCodeMessageExecuted(sessionId: String, messageId: String) {
        sessionIdToNonCodeMessages.computeIfAbsent(sessionId) { LinkedHashSet() }.add(messageId)
    }

    /** A cell of the session got output that loads later; the session is not finished until it has loaded. */
    fun asyncOutputArrived(sessionId: String) {
        sessionIdToPendingAsyncOutputs.merge(sessionId, 1, Int::plus)
    }

    fun asyncOutputLoaded(sessionId: String) {
        sessionIdToPendingAsyncOutputs.computeIfPresent(sessionId) { _, count -> (count - 1).takeIf { it > 0 } }
    }

    fun clear() {
        sessionIdToCodeMessages.clear()
        sessionIdToNonCodeMessages.clear()
        sessionIdToPendingAsyncOutputs.clear()
    }

    /**
     * Returns false for a tracked non-code message and drops it; otherwise returns true once the
     * session has no pending code messages and no output still loading, including when none were
     * ever recorded. A null id drops nothing.
     */
    fun handleExecutionFinished(sessionId: String, messageId: String?): Boolean {
        val commMessages = sessionIdToNonCodeMessages[sessionId]
        if (commMessages?.contains(messageId) == true) {
            commMessages.remove(messageId)
            return false
        }

        val executedMessages = sessionIdToCodeMessages[sessionId]
        executedMessages?.remove(messageId)

        return executedMessages.isNullOrEmpty() && !sessionIdToPendingAsyncOutputs.containsKey(sessionId)
    }
}
