/*
 * Backs one row of a port-forwarding table. It keeps reactive properties for a forwarded port's
 * remote and local port text, name, description, status, tooltip and error flag, and builds the
 * row's controls from them. When forwardedPortProperty changes, reset copies the port's data into
 * those properties. When the server socket state changes, updateStateDependentData sets the
 * status, and the subscription made in createLocalPortWithUrl then rebuilds the local-port cell as
 * a link, an editable text box or an error label. The validators check port text for format, range
 * and ports already forwarded in PerClientPortForwardingManager, and they set the shared error
 * flag. The companion decodes its message strings on demand and caches them.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty
import org.jetbrains.annotations.Nls
import javax.swing.Icon

/**
 * Subclasses decide which of the two port properties is the target and which is the counterpart,
 * and they supply the controls for those columns. Subscriptions made by the init block, reset and
 * updatePortStatus use the constructor lifetime. Those made while building controls use the
 * lifetime passed to asLineInTable.
 */
abstract class ForwardedPortUiData(
    val lifetime: Lifetime,
    forwardedPort: ForwardedPort? = null
) {
    /**
     * Null until a port is attached. The init block resets only when the previous value was a
     * non-null port, so replacing one port with another refreshes the properties, while the first
     * assignment from null does not reset there.
     */
    val forwardedPortProperty = Property<ForwardedPort?>(forwardedPort)

    /**
     * updateStateDependentData writes the status part, and updatePortStatus writes the icon part
     * that the status icon control shows.
     */
    val statusProperty = PortForwardingStatusProperty()

    /**
     * Bound to the remote text box in createRemotePortTextBox; its text is also appended to the
     * direct local link's target.
     */
    internal val remotePortValueProperty: Property<String> = Property("")
    @Nls
    internal val localPortValueProperty: Property<String> = Property("")
    /**
     * reset fills this from the port's presentation name and writes later edits back into that
     * presentation.
     */
    val nameProperty: IProperty<String> = Property("")
    /**
     * Once true, createLocalPortWithUrl switches the row to read-only; because it uses whenTrue,
     * setting it back to false does not re-enable the controls.
     */
    val isReadOnlyProperty: IProperty<Boolean> = Property(false)
    /**
     * Kept in both directions with the port's presentation description by reset, in the same way
     * as the name.
     */
    val descriptionProperty: IProperty<String> = Property("")

    /**
     * Flows into the status icon's tooltip; updatePortStatus and updateRowAsReadonly overwrite it.
     */
    val tooltipProperty: Property<String> = Property("")

    /**
     * Both the remote and the local text box write their validation outcome here, so the flag
     * reflects whichever validation result arrived last.
     */
    private val myHasError: IOptProperty<Boolean> = OptProperty(false)

    /**
     * Read-only view for callers; only this class can change the flag.
     */
    val hasError: IOptPropertyView<Boolean>
        get() = myHasError

    abstract val name: String

    abstract val preferedServerSocketPortNumberOrNull: Int?

    abstract val targetPortPrefix: String

    /**
     * reset writes the attached port's targetPortNumber here as text.
     */
    abstract val targetPortValueProperty: IProperty<String>

    abstract val counterpartPortPrefix: String

    abstract val isReadOnly: Boolean

    /**
     * updateStateDependentData writes the assigned server socket port here when the state is
     * Assigned.
     */
    abstract val counterpartPortValueProperty: IProperty<String>

    abstract val portToForwardOrNull: Int?

    init {
        // adviseWithPrev passes the previous value as an optional. Its asNullable is null on the
        // first notification and after a null port, so reset runs only when a real port is being
        // replaced.
        forwardedPortProperty.adviseWithPrev(lifetime) { prevData, _ ->
            if (prevData.asNullable != null) reset()
        }
    }

    /**
     * Runs last in reset, after the target port, name and description are updated, and receives
     * the same non-null port.
     */
    abstract fun onReset(forwardedPort: ForwardedPort)

    /**
     * Does nothing while no port is attached. Besides the init block, every status change seen by
     * createLocalPortWithUrl calls this before rebuilding the cell, so the properties match the
     * port again.
     */
    fun reset() {
        val port = forwardedPortProperty.value ?: return
        updateTargetPortValueProperty(port)
        updateNameProperty(port)
        updateDescriptionProperty(port)
        onReset(port)
    }

    /**
     * Every control is built even when its column is not requested, so the status, port and
     * read-only subscriptions in createLocalPortWithUrl are always installed. The result follows
     * the set's iteration order, and a null set yields an empty list.
     */
    fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
        val statusIcon = icon(lifetime, statusProperty.icon).apply {
            // Keeps the icon's tooltip in step with tooltipProperty for as long as the given
            // lifetime lasts.
            tooltipProperty.flowInto(lifetime, tooltip)
        }
        val nameTextBox = textBox(nameProperty, lifetime)

        // The prefix is lowercased and then its first char is title-cased, so a prefix of "LOCAL
        // PORT" is shown as "Local port".
        val targetPortText =
            targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }
                .let { richText(it.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)) }
                .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
        // Only lowercased, so "LOCAL PORT" is shown as "local port".
        val counterpartPortText =
            counterpartPortPrefix.lowercase().let { richText(it.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)) }
                .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
        // An empty gray text that fills the arrow column.
        val displayName = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

        // The remote box is always bound to remotePortValueProperty; the subclass decides through
        // the two abstract getters which column shows it.
        val targetPortWithUrl = createRemotePortTextBox(lifetime, remotePortValueProperty)
        // Receives the remote and name boxes because the status and read-only handlers disable
        // them.
        val localPortWithUrl = createLocalPortWithUrl(lifetime, targetPortWithUrl, nameTextBox)

        val targetPortControl = getTargetPortControl(localPortWithUrl, targetPortWithUrl)
        val counterpartPortControl = getCounterpartPortControl(localPortWithUrl, targetPortWithUrl)
        // Each column enum value maps to exactly one prebuilt control.
        return columns?.map {
            when (it) {
                PortForwardingBackendControlCenterColumns.STATUS -> statusIcon
                PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl
                PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortText

                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortControl
                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortText

                PortForwardingBackendControlCenterColumns.ARROW_TEXT -> displayName
                PortForwardingBackendControlCenterColumns.NAME -> nameTextBox
            }
        } ?: listOf()
    }

    abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

    abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

    /**
     * Maps a server socket state to a table status; only Assigned touches the counterpart value.
     * For example, Assigned with port 5005 sets the counterpart to "5005" and the status to
     * Success.
     */
    fun updateStateDependentData(newState: ServerSocketPortState) {
        val targetPortStatus = when (newState) {
            is ServerSocketPortState.Assigned -> {
                counterpartPortValueProperty.set(newState.port.toString())
                PortForwardingStatus.Success
            }

            is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
            is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
        }
        // Setting the status triggers the subscription from createLocalPortWithUrl, which resets
        // and rebuilds the local cell.
        statusProperty.status.set(targetPortStatus)
    }

    private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
        targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
    }

    private fun updateNameProperty(forwardedPort: ForwardedPort) {
        // A null presentation name becomes an empty string in the text box.
        nameProperty.set(forwardedPort.presentation.name ?: "")
        // Edits in the name box are written back to the port presentation while the constructor
        // lifetime lasts; each reset adds another such subscription.
        nameProperty.advise(lifetime) {
            forwardedPort.presentation.name = it
        }
    }

    private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
        // A null description likewise becomes an empty string before being mirrored back.
        descriptionProperty.set(forwardedPort.presentation.description ?: "")
        descriptionProperty.advise(lifetime) {
            forwardedPort.presentation.description = it
        }
    }

    /**
     * Mirrors the source text into the target only when it parses as an in-range port, and
     * otherwise clears the target. The original text is copied, not the parsed number: "080"
     * parses as 80 and, if in range, is copied as "080", while "80a" clears the target to "".
     */
    protected fun advisePortValueUpdate(
        lifetime: Lifetime,
        sourcePortProperty: IProperty<String>,
        portToUpdateProperty: IProperty<String>,
    ) {
        sourcePortProperty.advise(lifetime) {
            val portNumber = it.toIntOrNull()
            val validPortNumber = if (portNumber != null && isPortNumberValid(portNumber)) it else ""

            portToUpdateProperty.set(validPortNumber)
        }
    }

    /**
     * Returns the parsed number only when it is numeric and in range, and null otherwise. Each
     * step is logged at debug level, and the message lambdas run only when debug logging is on.
     */
    protected fun getValidPortNumberOrNull(portString: String): Int? {
        val portNumber = portString.toIntOrNull()
        logger.debug { decodeString(1851756960 + 9897, 1851756960 - 1957, 54127621065697L.toInt()) + portNumber }
        if (portNumber == null) {
            logger.debug { decodeString(1851756960 + 9902, -1851756960 - 12010, 54127621065697L.toInt()) + portString }
            return null
        }
        val isPortValid = isPortNumberValid(portNumber)
        logger.debug {
            decodeString(1851756960 + 9903, 1851756960 + 6807, 54127621065697L.toInt()) + portString +
                decodeString(1851756960 + 9900, 1851756960 + 19583, 54127621065697L.toInt()) + isPortValid
        }
        // An out-of-range number yields null just as non-numeric text does, so callers cannot tell
        // the two cases apart.
        if (!isPortValid) return null

        logger.debug { decodeString(1851756960 + 9901, -1851756960 - 4959, 54127621065697L.toInt()) + portNumber }
        return portNumber
    }

    /**
     * Picks the link form from the port configuration: per-client reversed ports use the browser
     * action, all others a direct URL built from the remote port.
     */
    private fun createLocalUrlLink(
        lifetime: Lifetime,
        forwardedPort: ForwardedPort,
        localPortValue: String,
        remotePortValue: String,
    ): BeLink =
        if (forwardedPort.configuration.isPerClientReversedForwardedPort) {
            createReversePortLocalUrlLink(lifetime, localPortValue)
        } else {
            createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
        }

    /**
     * The link shows the local port text, and its target is a stored prefix followed by the remote
     * port text.
     */
    private fun createDirectPortLocalUrlLink(
        lifetime: Lifetime,
        localPortValue: String,
        remotePortValue: String
    ) =
        link(
            localPortValue,
            lifetime,
            decodeString(-1547543490 - -4383, -1547543490 - -4458, 76232922078958L.toInt()) + remotePortValue,
        )

    /**
     * Clicking does not follow a URL directly. It fires the openUrlInBrowser signal of the
     * controller session's port forwarding model with a stored prefix followed by the local port
     * text.
     */
    private fun createReversePortLocalUrlLink(
        lifetime: Lifetime,
        localPortValue: String
    ) =
        link(
            text = localPortValue,
            lifetime = lifetime,
            action = {
                application.controllerSession.protocol.portForwardingModel.openUrlInBrowser.fire(
                    decodeString(
                        1454483790 - (-3164).toChar().code,
                        1454483790 - (-15344).toChar().code,
                        117251152758290L.toInt()
                    ) + localPortValue
                )
            }
        )

    /**
     * The box validates with getRemotePortTextBoxValidator, which subclasses may override.
     */
    private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
        val remotePortTextBoxValidator = getRemotePortTextBoxValidator()
        val targetPortWithUrl = textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator)
        // Any state other than validationPassed marks the row as having an error.
        targetPortWithUrl.validationResult.advise(lifetime) {
            myHasError.set(it.state != ValidationStates.validationPassed)
        }
        return targetPortWithUrl
    }

    /**
     * The grid has a single element that three subscriptions replace: status changes, port changes
     * and the read-only switch. The cell shows whichever of these ran last.
     */
    protected fun createLocalPortWithUrl(
        lifetime: Lifetime,
        remotePortValueTextBox: BeTextBox,
        nameTextBox: BeTextBox
    ): BeGrid {
        // Starts empty; setElement later swaps in a link, a text box or a label.
        val targetPortWithUrlGrid = horizontalGrid { }

        statusProperty.status.advise(lifetime) {
            // Reset runs before rebuilding so the port properties reflect the attached port when
            // the new cell reads them.
            reset()
            updatePortStatus(it, remotePortValueTextBox, targetPortWithUrlGrid)
        }

        // An exposed port shows its URL; any other port, or null, falls back to the current
        // status.
        forwardedPortProperty.advise(lifetime) { port ->
            if (port != null && port.configuration.isExposedPort) {
                // The cast relies on isExposedPort being true only for UrlExposure configurations.
                updateRowAsExposed(port.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, targetPortWithUrlGrid)
            } else {
                updatePortStatus(statusProperty.status.value, remotePortValueTextBox, targetPortWithUrlGrid)
            }
        }

        // Runs when the property becomes true, including when it is already true at subscription
        // time.
        isReadOnlyProperty.whenTrue(lifetime) {
            updateRowAsReadonly(remotePortValueTextBox, targetPortWithUrlGrid, nameTextBox)
        }
        return targetPortWithUrlGrid
    }

    /**
     * Non-numeric text such as "abc" gives an error with a fixed message. A number outside
     * PortForwardingConfiguration.validPortsRange gives an error naming the number and the range.
     * Anything else passes.
     */
    protected fun validatePortString(portString: String): ValidationCheckResult {
        val port = portString.toIntOrNull() ?: return ValidationCheckResult(
            SplitBackendBundle.message(
                decodeString(-462808170 - -(-28968).toChar().code, 462808170 - 30102, 5240322873817L.toInt())
            ),
            states = ValidationStates.validationError
        )

        if (!isPortNumberValid(port))
            return ValidationCheckResult(
                PlatformSplitBundle.message(
                    decodeString(-462808170 - -(-28967).toChar().code, -462808170 - -27752, 5240322873817L.toInt()),
                    port,
                    PortForwardingConfiguration.validPortsRange.toString()
                ),
                states = ValidationStates.validationError
            )

        return ValidationCheckResult(states = ValidationStates.validationPassed)
    }

    /**
     * Blank input passes, so the local port may be left empty. Otherwise the text must pass
     * validatePortString and must not already be forwarded on the frontend side.
     */
    open fun getLocalPortTextBoxValidator(): (textInput: String) -> ValidationCheckResult {
        return lambda@{ portString ->
            if (portString.isBlank()) return@lambda ValidationCheckResult(
                states = ValidationStates.validationPassed
            )
            // A failed format or range check is returned unchanged through the else branch.
            with(validatePortString(portString)) {
                if (this.states == ValidationStates.validationPassed) {
                    val port = portString.toIntOrNull()
                        ?: return@lambda ValidationCheckResult(
                            SplitBackendBundle.message(
                                decodeString(
                                    1148959620 - (-3449).toChar().code,
                                    -1148828550 + -(-13235).toChar().code,
                                    88423637793663L.toInt()
                                )
                            ),
                            states = ValidationStates.validationError
                        )
                    // A number already used by a forwarded port on the frontend side is rejected
                    // with its own message.
                    if (isFrontendPortAlreadyForwarded(port))
                        return@lambda ValidationCheckResult(
                            SplitBackendBundle.message(
                                decodeString(
                                    1148959620 - (-3450).toChar().code,
                                    -1148828550 + -(-12158).toChar().code,
                                    88423637793663L.toInt()
                                )
                            ),
                            states = ValidationStates.validationError
                        )
                    ValidationCheckResult(states = ValidationStates.validationPassed)
                } else this
            }
        }
    }

    /**
     * Unlike the local validator, blank input is not allowed here: validatePortString rejects it
     * as non-numeric.
     */
    open fun getRemotePortTextBoxValidator(): (textInput: String) -> ValidationCheckResult {
        return lambda@{ portString ->
            with(validatePortString(portString)) {
                if (this.states == ValidationStates.validationPassed) {
                    // toInt cannot throw here because validatePortString has already parsed the
                    // same text successfully.
                    val port = portString.toInt()
                    // A port already used on the backend side among the manager's ports is
                    // rejected.
                    if (isBackendPortAlreadyForwarded(port))
                        return@lambda ValidationCheckResult(
                            SplitBackendBundle.message(
                                decodeString(
                                    -1764202200 - -(-20518).toChar().code,
                                    1764202200 - (-13373).toChar().code,
                                    91213984623234L.toInt()
                                )
                            ),
                            states = ValidationStates.validationError
                        )
                    ValidationCheckResult(states = ValidationStates.validationPassed)
                } else this
            }
        }
    }

    /**
     * True when ForwardedPortsFilter finds at least one port in the controller session's manager
     * matching this backend port.
     */
    private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
        return !ForwardedPortsFilter.filterBackendForwardedPorts(
            PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port
        ).isEmpty()
    }

    /**
     * Same check as above, but the filter matches ports on the frontend side.
     */
    private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
        return !ForwardedPortsFilter.filterFrontendForwardedPorts(
            PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port
        ).isEmpty()
    }

    /**
     * Rebuilds the local cell and the status icon for one status. The locals start as the error
     * icon and error tooltip, so a Success status with no attached port ends up showing those.
     */
    private fun updatePortStatus(
        status: PortForwardingStatus,
        remotePortValueTextBox: BeTextBox,
        localPortWithUrlGrid: BeGrid
    ) {
        var icon: Icon = AllIcons.General.BalloonError
        var tooltipText = errorTooltipMessage

        val forwardedPort = forwardedPortProperty.value
        val localPortValue = localPortValueProperty.value
        val remotePortValue = remotePortValueProperty.value

        when (status) {
            is PortForwardingStatus.Success -> {
                // Once forwarded, the remote port can no longer be edited.
                remotePortValueTextBox.enabled.set(false)

                if (forwardedPort != null) {
                    localPortWithUrlGrid.setElement(
                        createLocalUrlLink(
                            lifetime,
                            forwardedPort,
                            localPortValue,
                            remotePortValue
                        )
                    )
                    // The presentation's own icon and tooltip win over the defaults.
                    icon = forwardedPort.presentation.icon ?: forwardedIcon
                    tooltipText = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
                }
                tooltipProperty.set(tooltipText)
                statusProperty.icon.set(icon)
            }

            is PortForwardingStatus.Pending -> {
                icon = status.defaultIcon
                // The tooltip text comes from the status itself and may depend on the attached
                // port, including when none is attached.
                tooltipText = status.getMessage(forwardedPort)

                // A fresh text box is created on every pending update, bound to
                // localPortValueProperty for the constructor lifetime.
                val localPortTextBox = textBox(localPortValueProperty, lifetime)
                    .withValidationRule(lifetime, getLocalPortTextBoxValidator())
                localPortTextBox.validationResult.advise(lifetime) {
                    myHasError.set(it.state != ValidationStates.validationPassed)
                }

                // Replacing the grid element discards any link or label shown before.
                localPortWithUrlGrid.setElement(localPortTextBox)
                tooltipProperty.set(tooltipText)
                statusProperty.icon.set(icon)
            }

            is PortForwardingStatus.Error -> {
                // The Error status carries a reason, but this branch shows the fixed error message
                // in both the cell and the tooltip.
                icon = errorIcon
                tooltipText = errorTooltipMessage
                localPortWithUrlGrid.setElement(label(errorTooltipMessage))
                tooltipProperty.set(tooltipText)
                statusProperty.icon.set(icon)
            }
        }
    }

    /**
     * Shows the link when a port is attached, then disables the remote box, the local cell and the
     * name box; nothing here re-enables them.
     */
    private fun updateRowAsReadonly(
        remotePortValueTextBox: BeTextBox,
        localPortWithUrlGrid: BeGrid,
        nameTextBox: BeTextBox
    ) {
        tooltipProperty.set(readOnlyTooltipText)
        val fwd = forwardedPortProperty.value
        if (fwd != null) {
            localPortWithUrlGrid.setElement(
                createLocalUrlLink(
                    lifetime,
                    fwd,
                    localPortValueProperty.value,
                    remotePortValueProperty.value
                )
            )
        }

        remotePortValueTextBox.enabled.set(false)
        localPortWithUrlGrid.enabled.set(false)
        nameTextBox.enabled.set(false)
    }

    /**
     * The local cell shows a link to the exposed URL, and both port controls are disabled.
     */
    private fun updateRowAsExposed(
        portConfiguration: PortConfiguration.UrlExposure,
        remotePortValueTextBox: BeTextBox,
        localPortUrlGrid: BeGrid
    ) {
        // The URL is stored in the local port value first so that the link text read on the next
        // line is that same URL.
        localPortValueProperty.set(portConfiguration.exposedUrl)
        localPortUrlGrid.setElement(link(
            localPortValueProperty.value,
            lifetime,
            portConfiguration.exposedUrl
        ))

        remotePortValueTextBox.enabled.set(false)
        localPortUrlGrid.enabled.set(false)
    }

    /**
     * Holds the tables and caches used to produce message texts, plus the shared icons, the
     * tooltip getters and the port range check.
     */
    companion object {
        /**
         * Seven entries each, matching the i % 7 indexing in unpackStrings.
         */
        private val STRING_KEY: IntArray = intArrayOf(76, 110, 65, 61, 79, 11, 87)
        private val MESSAGE_KEY_KEY: IntArray = intArrayOf(99, 24, 58, 33, 47, 76, 9)

        /**
         * Indexed by the low byte of an encoded entry's first char to get the shift for
         * decodeString.
         */
        private val TABLE_B: IntArray = intArrayOf(
            81, 247, 53, 73, 80, 126, 194, 246, 98, 109, 11, 86, 8, 242, 142, 104,
            39, 43, 103, 255, 4, 0, 231, 32, 82, 215, 58, 233, 136, 150, 165, 252,
            220, 196, 216, 209, 179, 55, 75, 35, 60, 155, 123, 157, 50, 174, 16, 47,
            91, 112, 59, 223, 185, 213, 137, 65, 28, 107, 214, 172, 78, 248, 85, 235,
            83, 101, 56, 253, 51, 202, 133, 19, 93, 130, 147, 37, 14, 68, 218, 134,
            225, 125, 190, 18, 89, 70, 23, 175, 236, 63, 132, 141, 166, 95, 2, 49,
            87, 96, 183, 251, 29, 57, 181, 197, 250, 177, 187, 12, 22, 244, 221, 192,
            222, 145, 111, 119, 24, 188, 205, 105, 99, 34, 241, 106, 26, 162, 30, 168,
            224, 156, 69, 143, 199, 114, 219, 210, 10, 61, 163, 121, 229, 31, 249, 139,
            44, 17, 191, 41, 71, 92, 245, 66, 128, 20, 120, 226, 195, 140, 198, 238,
            116, 240, 228, 90, 149, 208, 100, 124, 129, 84, 118, 40, 201, 54, 170, 171,
            1, 108, 21, 115, 79, 151, 131, 189, 138, 200, 122, 230, 154, 217, 146, 113,
            42, 180, 102, 3, 6, 161, 13, 127, 33, 158, 94, 211, 203, 36, 234, 148,
            173, 204, 169, 186, 184, 232, 97, 88, 15, 25, 67, 239, 9, 193, 135, 5,
            45, 77, 117, 237, 212, 159, 48, 243, 206, 74, 27, 46, 152, 167, 160, 254,
            182, 164, 176, 178, 207, 64, 110, 76, 72, 153, 144, 7, 38, 52, 227, 62
        )

        /**
         * Plays the same role as TABLE_B, but for decodeMessageKey.
         */
        private val TABLE_A: IntArray = intArrayOf(
            159, 121, 146, 157, 120, 126, 201, 51, 17, 64, 125, 91, 29, 145, 134, 199,
            122, 179, 216, 45, 254, 138, 169, 130, 224, 252, 241, 13, 212, 20, 102, 229,
            239, 161, 202, 167, 228, 124, 27, 93, 160, 110, 127, 165, 78, 98, 8, 97,
            22, 178, 143, 168, 12, 210, 116, 111, 86, 139, 158, 218, 43, 197, 240, 238,
            82, 109, 23, 245, 92, 231, 246, 14, 164, 237, 247, 70, 5, 39, 115, 53,
            191, 206, 171, 131, 80, 44, 204, 79, 137, 181, 172, 215, 18, 54, 117, 129,
            4, 57, 28, 11, 83, 174, 222, 90, 50, 151, 150, 2, 189, 84, 65, 113,
            244, 227, 67, 251, 162, 184, 6, 35, 255, 40, 180, 192, 16, 217, 119, 233,
            62, 95, 214, 34, 182, 42, 60, 52, 32, 208, 55, 195, 9, 66, 156, 7,
            133, 108, 170, 61, 19, 106, 105, 190, 226, 219, 135, 100, 163, 101, 243, 36,
            193, 249, 230, 185, 26, 203, 38, 142, 74, 253, 128, 176, 220, 194, 207, 250,
            1, 123, 73, 41, 15, 183, 87, 166, 187, 147, 68, 205, 154, 196, 49, 24,
            0, 132, 234, 33, 213, 107, 59, 248, 30, 99, 76, 152, 75, 46, 232, 56,
            188, 200, 3, 88, 153, 186, 198, 141, 89, 103, 144, 94, 175, 209, 63, 223,
            118, 177, 148, 112, 173, 10, 47, 155, 21, 77, 25, 242, 211, 37, 149, 225,
            104, 236, 136, 85, 72, 235, 31, 58, 140, 114, 221, 96, 81, 69, 48, 71
        )

        private var stateFlag: Boolean = true

        /**
         * Forty slots; the second unpack call continues at the index returned by the first, so the
         * two batches fill consecutive slots.
         */
        private val encodedStrings: Array<String?> = arrayOfNulls<String>(40).also {
            val next = unpackStrings("", 8, 107, STRING_KEY, it, 0)
            unpackStrings("", 12, 33, STRING_KEY, it, next)
        }
        /**
         * Cache parallel to encodedStrings; an entry is filled the first time it is decoded.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls(40)

        /**
         * Three slots filled by one unpack call with its own key.
         */
        private val encodedMessageKeys: Array<String?> = arrayOfNulls<String>(3).also {
            unpackStrings("", 59, 33, MESSAGE_KEY_KEY, it, 0)
        }
        /**
         * Cache parallel to encodedMessageKeys.
         */
        private val decodedMessageKeys: Array<String?> = arrayOfNulls(3)

        private val logger = Logger.getInstance(Companion::class.java)

        private val errorIcon: Icon = AllIcons.General.BalloonError
        private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

        /**
         * These are getters, so the bundle lookup runs on every access; only the key string is
         * cached.
         */
        private val errorTooltipMessage: String
            get() = SplitBackendBundle.message(
                decodeMessageKey(639097320 + 15339, -639097320 - 26630, 103679871391479L.toInt())
            )

        private val forwardedStateTooltipMessage: String
            get() = SplitBackendBundle.message(
                decodeMessageKey(-287174370 - 7533, -287174370 - 19478, 48529122685076L.toInt())
            )

        private val readOnlyTooltipText: String
            get() = SplitBackendBundle.message(
                decodeMessageKey(
                    -1349758860 - -(-16919).toChar().code,
                    1349627790 + (-10944).toChar().code,
                    130641369927035L.toInt()
                )
            )

        /**
         * Both bounds are inclusive, the same as membership in the IntRange.
         */
        private fun isPortNumberValid(port: Int): Boolean {
            val validPortsRange = PortForwardingConfiguration.validPortsRange
            return port <= validPortsRange.last && validPortsRange.first <= port
        }

        fun setStateFlag(value: Boolean) {
            stateFlag = value
        }

        fun getStateFlag(): Boolean {
            return stateFlag
        }

        fun isStateFlagCleared(): Boolean {
            return !stateFlag
        }

        // Splits a length-prefixed source into chunks, unmasks each chunk and stores it from startIndex on.
        private fun unpackStrings(
            source: String,
            firstLength: Int,
            mask: Int,
            key: IntArray,
            target: Array<String?>,
            startIndex: Int
        ): Int {
            // offset starts at -1 because each loop step first advances by one to skip the length
            // char in front of the chunk.
            var index = startIndex
            var offset = -1
            var length = firstLength
            while (true) {
                offset++
                val chars = source.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    // Each char is xored with the mask combined with one key entry, cycling
                    // through the seven entries by position.
                    chars[i] = (chars[i].code xor (mask xor key[i % 7])).toChar()
                }
                target[index++] = String(chars).intern()
                offset += length
                if (offset >= source.length) break
                // The char just after a chunk gives the length of the next chunk.
                length = source[offset].code
            }
            return index
        }

        /**
         * Uses TABLE_B, the string caches and its own mask.
         */
        private fun decodeString(seed: Int, salt: Int, key: Int): String =
            decodeWith(seed, salt, key, 0xfffff3a3.toInt(), TABLE_B, encodedStrings, decodedStrings)

        /**
         * Uses TABLE_A, the message-key caches and a different mask.
         */
        private fun decodeMessageKey(seed: Int, salt: Int, key: Int): String =
            decodeWith(seed, salt, key, 0xffff8324.toInt(), TABLE_A, encodedMessageKeys, decodedMessageKeys)

        // Decodes the selected entry once with a rolling two-byte key and caches the result.
        private fun decodeWith(
            seed: Int,
            salt: Int,
            key: Int,
            mask: Int,
            table: IntArray,
            encoded: Array<String?>,
            decoded: Array<String?>
        ): String {
            // Only the low 16 bits select the entry, and the result must fall inside the array.
            val index = (seed xor key xor mask) and 0xffff
            // Decoding happens at most once per entry; later calls return the cached string.
            if (decoded[index] == null) {
                val chars = encoded[index]!!.toCharArray()
                // The first char's low byte picks a shift from the table, which lowers both
                // starting keys.
                val shift = table[chars[0].code and 0xff]
                // The low byte of salt xor key seeds the key for even positions, and the next byte
                // seeds the key for odd positions. Each is wrapped back into 0..255 when the shift
                // makes it negative.
                val mixed = salt xor key
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) evenKey += 256
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each char the key is rotated right by 3 within 8 bits and xored
                        // with the decoded char. For example, key 177 rotates to 54, and after
                        // decoding 'A' (65) the next even-position key is 54 xor 65 = 119.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned so repeated lookups share one String instance.
                decoded[index] = String(chars).intern()
            }
            return decoded[index]!!
        }
    }
}
