/*
 * Holds one repository entry of an agent launch request as a serializable value. Only the URL is
 * required; branch, commit and VCS settings default to null when they are absent. Equality and
 * hashing cover all four fields. The nested Builder collects fields one by one, and its internal
 * build call turns them into an instance.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LaunchAgentRequestRepositoryV2 (
    @SerialName("repositoryUrl")
    val repositoryUrl: String,
    @SerialName("initialBranch")
    val initialBranch: String? = null,
    @SerialName("initialCommit")
    val initialCommit: String? = null,
    @SerialName("vcsSettings")
    val vcsSettings: VcsSettings? = null,

    ) {
    override fun toString(): String = buildString {
        append("LaunchAgentRequestRepositoryV2(")
        append("repositoryUrl=$repositoryUrl, ")
        append("initialBranch=$initialBranch, ")
        append("initialCommit=$initialCommit, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LaunchAgentRequestRepositoryV2) return false
        if (repositoryUrl != other.repositoryUrl) return false
        if (initialBranch != other.initialBranch) return false
        if (initialCommit != other.initialCommit) return false
        if (vcsSettings != other.vcsSettings) return false
        return true
    }

    /**
     * Folds the fields together with multiplier 31 and counts a null field as 0, so any two
     * instances that equals accepts get the same hash.
     */
    override fun hashCode(): Int {
        var result = repositoryUrl.hashCode()
        result = 31 * result + (initialBranch?.hashCode() ?: 0)
        result = 31 * result + (initialCommit?.hashCode() ?: 0)
        result = 31 * result + (vcsSettings?.hashCode() ?: 0)
        return result
    }

class Builder {
    /**
     * Must be set before build, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repositoryUrl: String
        
    var initialBranch: String? = null
        
    var initialCommit: String? = null
        
    var vcsSettings: VcsSettings? = null
        

    internal fun build(): LaunchAgentRequestRepositoryV2 = LaunchAgentRequestRepositoryV2(repositoryUrl = repositoryUrl,initialBranch = initialBranch,initialCommit = initialCommit,vcsSettings = vcsSettings,)}}
