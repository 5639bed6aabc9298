/*
 * Carries a versioned request to create a task, serialized with kotlinx.serialization under fixed
 * JSON key names. Equality, hashing and the text form all cover the same five fields. A nested
 * mutable Builder collects the fields, and its build method turns them into a request for the
 * lambda-based factory function.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two required fields have no defaults, so decoding fails when clientInfo or sessions is
 * absent; missing optional keys decode as null.
 */
@Serializable
class CreateTaskRequestV1(
    @SerialName("clientInfo")
    val clientInfo: CreateTaskRequestClientInfo,
    @SerialName("sessions")
    val sessions: List<TaskSessionSpecV1>,
    @SerialName("repositories")
    val repositories: List<CreateTaskRequestV1RepositoriesInner>? = null,
    @SerialName("aiPlatformToken")
    val aiPlatformToken: String? = null,
    @SerialName("tokens")
    val tokens: Map<String, String>? = null
) {
  override fun toString(): String = buildString {
    append("CreateTaskRequestV1(")
    append("clientInfo=$clientInfo, ")
    append("sessions=$sessions, ")
    append("repositories=$repositories, ")
    append("aiPlatformToken=$aiPlatformToken, ")
    append("tokens=$tokens")
    append(")")
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateTaskRequestV1) return false
    if (clientInfo != other.clientInfo) return false
    if (sessions != other.sessions) return false
    if (repositories != other.repositories) return false
    if (aiPlatformToken != other.aiPlatformToken) return false
    if (tokens != other.tokens) return false
    return true
  }

  /**
   * Nullable fields add 0 when null, so objects equal under equals always hash alike.
   */
  override fun hashCode(): Int {
    var result = clientInfo.hashCode()
    result = 31 * result + sessions.hashCode()
    result = 31 * result + (repositories?.hashCode() ?: 0)
    result = 31 * result + (aiPlatformToken?.hashCode() ?: 0)
    result = 31 * result + (tokens?.hashCode() ?: 0)
    return result
  }

  class Builder {
    /**
     * Must be assigned before build; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clientInfo: CreateTaskRequestClientInfo

    lateinit var sessions: List<TaskSessionSpecV1>

    var repositories: List<CreateTaskRequestV1RepositoriesInner>? = null

    var aiPlatformToken: String? = null

    var tokens: Map<String, String>? = null

    internal fun build(): CreateTaskRequestV1 = CreateTaskRequestV1(
        clientInfo = clientInfo,
        sessions = sessions,
        repositories = repositories,
        aiPlatformToken = aiPlatformToken,
        tokens = tokens,
    )
  }
}
