package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

/**
 * Represents the aggregated UI state of the Port Forwarding tab.
 * Contains separate collections for REVERSE, DIRECT, and EXPOSED ports,
 * and maintains a unified `allForwardedPorts` list reactively.
 */
data class PortForwardingTabState(
    /** Indicates whether ports are currently being saved. */
    var isSaving: Boolean = false,
    /** Indicates whether there are any ports configured. */
    val hasPorts: Property<Boolean> = Property(false),
    /** Currently selected port. */
    val selectedPort: Property<ForwardedPortUiData?> = Property(null),
    /** Reverse forwarded ports. */
    val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    /** Direct forwarded ports. */
    val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    /** Exposed ports. */
    val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    /** Combined list of all forwarded ports. */
    val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
    /** Remote flag. */
    val isRemote: Property<Boolean> = Property(false),
    /** Indicates whether there are unsaved changes. */
    val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
    /** Indicates whether there are no input errors. */
    var hasNoInputErrors: Property<Boolean> = Property(true),
) {
    /** The per-type forwarded port lists, in reverse, direct, exposed order. */
    val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> =
        listOf(reverseForwardPorts, directForwardPorts, exposedPorts)

    init {
            allListsForForwardedPorts.forEach { listPorts ->
                listPorts.advise(Lifetime.Eternal) {
                    updateAllForwardedPortsList()
                }
            }
    }

    /** Removes a forwarded port from the corresponding list at the given index. */
    fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
        var adjustedIndex = index
        allListsForForwardedPorts.forEach { list ->
            if (adjustedIndex < list.size) {
                return list.removeAt(adjustedIndex)
            } else {
                adjustedIndex -= list.size
            }
        }
        return null
    }

    /** Adds a single forwarded port to the appropriate list. */
    fun addForwardedPort(portData: ForwardedPortUiData) {
        findTargetForwardedPortsList(portData).add(portData)
    }

    /** Adds multiple forwarded ports to the appropriate lists. */
    fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
        portsData.forEach { portData -> addForwardedPort(portData) }
    }

    /** Removes a forwarded port from its corresponding list. */
    fun removeForwardedPort(portData: ForwardedPortUiData) {
        findTargetForwardedPortsList(portData).remove(portData)
    }

    /** Returns the target list based on the port type. */
    private fun findTargetForwardedPortsList(
        portUiData: ForwardedPortUiData,
    ): ViewableList<ForwardedPortUiData> {
        return when(portUiData) {
            is ForwardedReversePortUiData -> reverseForwardPorts
            is ForwardedExposedPortUiData -> exposedPorts
            is ForwardedDirectPortUiData -> directForwardPorts
            else -> error("Unknown forwarded port type: ${portUiData::class.java.simpleName}")
        }
    }

    /** Updates the combined list `allForwardedPorts` to reflect changes in sub-lists. */
    private fun updateAllForwardedPortsList() {
        allForwardedPorts.clear()
        allForwardedPorts.addAll(reverseForwardPorts)
        allForwardedPorts.addAll(directForwardPorts)
        allForwardedPorts.addAll(exposedPorts)
    }
}
