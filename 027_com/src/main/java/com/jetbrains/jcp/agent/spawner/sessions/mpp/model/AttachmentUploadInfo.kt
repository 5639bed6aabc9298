package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where one declared attachment (see AttachmentDeclaration) is to be uploaded.
 */
@Serializable
public data class AttachmentUploadInfo(
    @SerialName("name")
    val name: String,
    @SerialName("uploadUrl")
    val uploadUrl: String,
)
