/*
 * Holds one TMS connection's settings and records whether any tracked property was assigned since
 * the last resetIsChanged. The setters of serviceId, url, projectName, projectId and isActive
 * raise isExplicitlyChanged, but assigning id or credentialsToSave does not. The Transient fields
 * are left out of XML serialization but still take part in equals and hashCode.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.credentialStore.Credentials
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.services.ServiceId
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class UnifiedTmsConnectionSettings {

    var id: String = ""

    var serviceId: String = ServiceId("")
        set(value) {
            field = value
            // The flag goes up on any assignment, even one that writes the value already held.
            isExplicitlyChanged = true
        }

    var url: String = ""
        set(value) {
            field = value
            isExplicitlyChanged = true
        }

    var projectName: String = ""
        set(value) {
            field = value
            isExplicitlyChanged = true
        }

    var projectId: String? = null
        set(value) {
            field = value
            isExplicitlyChanged = true
        }

    var isActive: Boolean = true
        set(value) {
            field = value
            isExplicitlyChanged = true
        }

    /**
     * This field is not serialized, yet equals compares it, unlike id and isActive.
     */
    @Transient
    var credentialsToSave: Credentials? = null


    @Transient
    var isExplicitlyChanged: Boolean = false
        private set

    /**
     * Compares every field except id and isActive and includes the change flag. As a result, two
     * copies with identical values differ when only one of them was edited.
     */
    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is UnifiedTmsConnectionSettings &&
                serviceId == other.serviceId &&
                url == other.url &&
                projectName == other.projectName &&
                projectId == other.projectId &&
                credentialsToSave == other.credentialsToSave &&
                isExplicitlyChanged == other.isExplicitlyChanged
    }

    /**
     * Combines exactly the fields that equals compares, multiplying by 31 at each step, with a
     * null field adding 0. This keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = serviceId.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + projectName.hashCode()
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + (credentialsToSave?.hashCode() ?: 0)
        result = 31 * result + isExplicitlyChanged.hashCode()
        return result
    }

    /**
     * The setter is private, so this is the only way for outside code to lower the flag, and no
     * values change.
     */
    fun resetIsChanged() {
        isExplicitlyChanged = false
    }
}
