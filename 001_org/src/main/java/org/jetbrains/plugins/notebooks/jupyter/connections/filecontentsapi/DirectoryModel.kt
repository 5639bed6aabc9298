/*
 * A directory entry whose children parse recursively as ContentsApiModel subtypes; content may be
 * null, and unknown JSON fields are skipped.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DirectoryModel(override val name: String, val content: Collection<ContentsApiModel>?) : ContentsApiModel()
