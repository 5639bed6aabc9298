/*
 * Turns a slash-separated string into a connection plus element identifier and back, so TMS
 * elements can be addressed by a virtual-file path. parse picks an app-level or project-level
 * connection from the number of sections, tryParse wraps it to return null instead of throwing,
 * and toString joins the connection and the element id with a slash.
 */
package com.jetbrains.test.ide.tms.vfs

import com.jetbrains.connections.ConnectionId
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.tests.specification.TsfId

data class TmsFileSystemPath(
    val tmsConnectionId: TmsConnectionId,
    val elementId: TsfId
) {
    /**
     * Computed once at construction; as a body property it takes no part in the data-class equals,
     * hashCode or copy.
     */
    val elementIdString: String = elementId.toString()

    companion object {
        @JvmStatic
        fun tryParse(path: String): TmsFileSystemPath? = runCatching { //1. <proj hash>/<connection id>/<element_id>
            //2. <connection id>/<element_id>
            parse(path)
        }.getOrElse { null }

        @JvmStatic
        fun parse(path: String): TmsFileSystemPath {
            // The section count alone picks the form: "abc/42" has 2 sections, giving app-level
            // connection "abc" and element "42", while "h1/abc/42" has 3 and adds project hash
            // "h1". An empty string has 1 section and fails, and a trailing slash adds an empty
            // last section.
            val pathSections = path.split("/")
            return when (pathSections.size) {
                //<connection id>/<element_id>
                2 -> {
                    val connectionId = ConnectionId(pathSections[0])
                    val id = pathSections[1]
                    val tsfId = StringTsfId(id)
                    TmsFileSystemPath(TmsConnectionId.appLevel(connectionId.toString()), tsfId)
                }
                //<proj hash>/<connection id>/<element_id>
                3 -> {
                    val projectHash = pathSections[0]
                    val connectionId = ConnectionId(pathSections[1])
                    val id = pathSections[2]
                    val tsfId = StringTsfId(id)
                    TmsFileSystemPath(TmsConnectionId.projectLevel(projectHash, connectionId.toString()), tsfId)
                }
                else -> throw AssertionError("Failed to parse TMS path: '$path'. Expected 2 or 3 sections, found ${pathSections.size}")
            }
        }
    }

    override fun toString(): String = "$tmsConnectionId/$elementIdString"

    @Suppress("unused")
    fun other(newElementId: TsfId) = copy(elementId = newElementId)

    /**
     * As a data class, two instances holding the same string compare equal, so paths parsed from
     * the same text are equal.
     */
    private data class StringTsfId(private val id: String) : TsfId {
        override fun toString(): String = id
    }
}
