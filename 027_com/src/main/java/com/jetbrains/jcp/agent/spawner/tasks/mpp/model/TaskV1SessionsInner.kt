/*
 * Holds one session record of a task as an immutable value that kotlinx.serialization reads and
 * writes under the JSON keys named in each @SerialName. The hand-written toString, equals and
 * hashCode all go through the same ten fields in the same order, so two instances are equal only
 * when every field matches. The nested Builder collects fields in mutable properties, and its
 * internal build() turns them into one instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.time.ExperimentalTime
import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class TaskV1SessionsInner @OptIn(ExperimentalTime::class) constructor(
  @SerialName("sessionId")
  val sessionId: String,
  @SerialName("sessionName")
  val sessionName: String,
  @SerialName("ownerId")
  val ownerId: String,
  @SerialName("status")
  val status: TaskSessionsInnerStatus,
  @SerialName("repositories")
  val repositories: List<TaskSessionsInnerAdditionalReposInner>,
  @SerialName("updatedAt")
  @Contextual
  val updatedAt: Instant,
  @SerialName("agentType")
  val agentType: String,
  @SerialName("launchedFrom")
  val launchedFrom: String,
  @SerialName("statusComment")
  val statusComment: String? = null,
  @SerialName("taskId")
  val taskId: String? = null,
) {
  @OptIn(ExperimentalTime::class)
  override fun toString(): String = buildString {
    append("TaskV1SessionsInner(")
    append("sessionId=$sessionId, ")
    append("sessionName=$sessionName, ")
    append("ownerId=$ownerId, ")
    append("status=$status, ")
    append("repositories=$repositories, ")
    append("updatedAt=$updatedAt, ")
    append("agentType=$agentType, ")
    append("launchedFrom=$launchedFrom, ")
    append("statusComment=$statusComment, ")
    append("taskId=$taskId")
    append(")")
  }

  @OptIn(ExperimentalTime::class)
  override fun equals(other: Any?): Boolean {
    // The identity check returns early, and the type check then rejects null and any other class
    // before fields are compared.
    if (this === other) return true
    if (other !is TaskV1SessionsInner) return false
    if (sessionId != other.sessionId) return false
    if (sessionName != other.sessionName) return false
    if (ownerId != other.ownerId) return false
    if (status != other.status) return false
    if (repositories != other.repositories) return false
    if (updatedAt != other.updatedAt) return false
    if (agentType != other.agentType) return false
    if (launchedFrom != other.launchedFrom) return false
    if (statusComment != other.statusComment) return false
    if (taskId != other.taskId) return false
    return true
  }

  @OptIn(ExperimentalTime::class)
  override fun hashCode(): Int {
    // Folds field hashes with the multiplier 31; for two fields a and b this would give
    // 31*a.hashCode()+b.hashCode(), and overflow simply wraps in Int arithmetic.
    var result = sessionId.hashCode()
    result = 31 * result + sessionName.hashCode()
    result = 31 * result + ownerId.hashCode()
    result = 31 * result + status.hashCode()
    result = 31 * result + repositories.hashCode()
    result = 31 * result + updatedAt.hashCode()
    result = 31 * result + agentType.hashCode()
    result = 31 * result + launchedFrom.hashCode()
    // A null optional field adds 0, which agrees with equals treating two nulls as equal.
    result = 31 * result + (statusComment?.hashCode() ?: 0)
    result = 31 * result + (taskId?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * Each lateinit property must be assigned before build(), or reading it there throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var sessionId: String

    public lateinit var sessionName: String

    public lateinit var ownerId: String

    public lateinit var status: TaskSessionsInnerStatus

    public lateinit var repositories: List<TaskSessionsInnerAdditionalReposInner>

    public lateinit var updatedAt: Instant

    public lateinit var agentType: String

    public lateinit var launchedFrom: String

    public var statusComment: String? = null

    public var taskId: String? = null

    @OptIn(ExperimentalTime::class)
    internal fun build(): TaskV1SessionsInner = TaskV1SessionsInner(
      sessionId = sessionId,
      sessionName = sessionName,
      ownerId = ownerId,
      status = status,
      repositories = repositories,
      updatedAt = updatedAt,
      agentType = agentType,
      launchedFrom = launchedFrom,
      statusComment = statusComment,
      taskId = taskId,
    )
  }
}
