/*
 * A serializable value type describes one workspace entry. Each property carries an explicit
 * SerialName, so renaming a Kotlin property does not change its serialized key. The hand-written
 * toString, equals and hashCode each cover all eleven properties in declaration order, so the type
 * behaves like a data class. The nested Builder lets callers assign the fields one at a time
 * before build() creates the instance.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IntellijWorkspace(
    @SerialName("id") val id: String,
    @SerialName("title") val title: String,
    @SerialName("location") val location: String,
    @SerialName("path") val path: String,
    @SerialName("environmentId") val environmentId: String,
    @SerialName("environmentName") val environmentName: String,
    @SerialName("providerName") val providerName: String,
    @SerialName("productCodes") val productCodes: List<String>,
    @SerialName("branch") val branch: String? = null,
    @SerialName("lastModified") val lastModified: Long? = null,
    @SerialName("icon") val icon: Icon? = null,
) {
    /**
     * Optional properties that are unset print as the literal text null, for example branch=null.
     */
    override fun toString(): String = buildString {
        append("IntellijWorkspace(")
        append("id=$id, ")
        append("title=$title, ")
        append("location=$location, ")
        append("path=$path, ")
        append("environmentId=$environmentId, ")
        append("environmentName=$environmentName, ")
        append("providerName=$providerName, ")
        append("productCodes=$productCodes, ")
        append("branch=$branch, ")
        append("lastModified=$lastModified, ")
        append("icon=$icon")
        append(")")
    }

    /**
     * Equality is structural over every property, so two separately built instances with the same
     * values are equal; productCodes compares by element content and order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijWorkspace) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (location != other.location) return false
        if (path != other.path) return false
        if (environmentId != other.environmentId) return false
        if (environmentName != other.environmentName) return false
        if (providerName != other.providerName) return false
        if (productCodes != other.productCodes) return false
        if (branch != other.branch) return false
        if (lastModified != other.lastModified) return false
        if (icon != other.icon) return false
        return true
    }

    /**
     * This combines the same properties that equals checks, so equal instances hash alike; each
     * absent optional adds 0, so a null branch turns result into 31 * result + 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + environmentId.hashCode()
        result = 31 * result + environmentName.hashCode()
        result = 31 * result + providerName.hashCode()
        result = 31 * result + productCodes.hashCode()
        result = 31 * result + (branch?.hashCode() ?: 0)
        result = 31 * result + (lastModified?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Reading any of these seven strings before it is assigned throws
         * UninitializedPropertyAccessException, so build() fails unless all of them have been set.
         */
        lateinit var id: String
        lateinit var title: String
        lateinit var location: String
        lateinit var path: String
        lateinit var environmentId: String
        lateinit var environmentName: String
        lateinit var providerName: String
        /**
         * Reading productCodes before it is assigned throws IllegalStateException, so it must be
         * set before build() just like the lateinit fields.
         */
        var productCodes: List<String> by Delegates.notNull()
        var branch: String? = null
        var lastModified: Long? = null
        var icon: Icon? = null

        /**
         * Only code in the same module can call build(); branch, lastModified and icon stay null
         * unless they were assigned.
         */
        internal fun build() = IntellijWorkspace(
            id, title, location, path, environmentId, environmentName, providerName,
            productCodes, branch, lastModified, icon
        )
    }
}
