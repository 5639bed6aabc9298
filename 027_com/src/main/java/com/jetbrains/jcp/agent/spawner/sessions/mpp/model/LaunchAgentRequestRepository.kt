/*
 * Describes one entry of LaunchAgentRequest.additionalRepos, pairing a repository URL with a
 * StartPoint and optional VcsSettings. It is a serializable value with content equality and a
 * builder-lambda factory shaped like the one for LaunchAgentRequest.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LaunchAgentRequestRepository(
  @SerialName("repositoryUrl") val repositoryUrl: String,
  @SerialName("startPoint") val startPoint: StartPoint,
  @SerialName("vcsSettings") val vcsSettings: VcsSettings? = null
) {
    override fun toString(): String = buildString {
        append("LaunchAgentRequestRepository(")
        append("repositoryUrl=$repositoryUrl, ")
        append("startPoint=$startPoint, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchAgentRequestRepository) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (startPoint != other.startPoint) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    /**
     * For example, if repositoryUrl hashes to 1, startPoint to 2 and vcsSettings is null, the
     * result is (1*31 + 2)*31 + 0 = 1023.
     */
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + startPoint.hashCode()
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

    class Builder {
        lateinit var repositoryUrl: String
        lateinit var startPoint: StartPoint
        var vcsSettings: VcsSettings? = null
        
        /**
         * Throws UninitializedPropertyAccessException if the lambda did not set repositoryUrl or
         * startPoint; vcsSettings may stay null.
         */
        internal fun build(): LaunchAgentRequestRepository = LaunchAgentRequestRepository(repositoryUrl, startPoint, vcsSettings)
    }
}

fun LaunchAgentRequestRepository(block: LaunchAgentRequestRepository.Builder.() -> Unit): LaunchAgentRequestRepository = LaunchAgentRequestRepository.Builder().apply(block).build()
