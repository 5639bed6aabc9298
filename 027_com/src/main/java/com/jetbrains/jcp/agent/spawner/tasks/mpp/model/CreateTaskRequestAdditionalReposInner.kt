/*
 * Serializable request entry for one extra repository, holding a required URL and start point plus
 * optional VCS settings. The hand-written equals and hashCode both use all three fields, so they
 * stay consistent with each other. Builder collects the values as mutable properties, and its
 * build turns them into the immutable instance.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
@Serializable
public class CreateTaskRequestAdditionalReposInner(
    @SerialName("repositoryUrl")
    public val repositoryUrl: String,
    @SerialName("startPoint")
    public val startPoint: CreateTaskRequestAdditionalReposInnerStartPoint,
    @SerialName("vcsSettings")
    public val vcsSettings: CreateTaskRequestAdditionalReposInnerVcsSettings? = null,
) {
    /**
     * An absent vcsSettings prints as "vcsSettings=null".
     */
    override fun toString(): String = buildString {
        append("CreateTaskRequestAdditionalReposInner(")
        append("repositoryUrl=$repositoryUrl, ")
        append("startPoint=$startPoint, ")
        append("vcsSettings=$vcsSettings")
        append(")")
    }

    /**
     * Fields are checked in declaration order, and startPoint and vcsSettings fall back on their
     * own types' equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CreateTaskRequestAdditionalReposInner) {
            return false
        }
        if (this.repositoryUrl != other.repositoryUrl) {
            return false
        }
        if (this.startPoint != other.startPoint) {
            return false
        }
        if (this.vcsSettings != other.vcsSettings) {
            return false
        }
        return true
    }

    /**
     * Uses the usual 31-multiplier combination, with a null vcsSettings adding 0, so equal objects
     * hash alike.
     */
    override fun hashCode(): Int {
        var result: Int = this.repositoryUrl.hashCode()
        result = 31 * result + this.startPoint.hashCode()
        result = 31 * result + (this.vcsSettings?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        /**
         * Unlike vcsSettings, there is no default here: reading it in build before it is set
         * throws UninitializedPropertyAccessException.
         */
        public lateinit var repositoryUrl: String

        public lateinit var startPoint: CreateTaskRequestAdditionalReposInnerStartPoint

        public var vcsSettings: CreateTaskRequestAdditionalReposInnerVcsSettings? = null

        internal fun build(): CreateTaskRequestAdditionalReposInner = CreateTaskRequestAdditionalReposInner(
            repositoryUrl = repositoryUrl,
            startPoint = startPoint,
            vcsSettings = vcsSettings,
        )
    }
}
