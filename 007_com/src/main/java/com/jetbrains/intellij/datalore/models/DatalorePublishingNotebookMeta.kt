/*
 * Holds a notebook's publishing metadata, decoded from a JSON response by the companion, and
 * builds its published view link from the notebook id.
 */
package com.jetbrains.intellij.datalore.models

import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import kotlinx.serialization.Serializable

@Serializable
data class DatalorePublishingNotebookMeta(
    val notebookId: String,
    val owner: String,
    val `public`: Boolean
) {
    fun getLink() = DataloreViewRequests.getPublishedNotebookUrl(notebookId)

    companion object {
        fun fromString(response: String): DatalorePublishingNotebookMeta {
            // Uses myJson with this class's generated serializer, so malformed JSON or missing
            // fields make this throw.
            return myJson.decodeFromString(serializer(), response)
        }
    }
}
