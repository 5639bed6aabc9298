/*
 * Models one forwarded port and sends its change events to registered listeners. Ports are built
 * through the companion factory, which links the new object back into its concrete configuration
 * and, when it is a PortPresentationImpl, its presentation. Change notifications all pass through
 * one dispatch helper, which stops delivering once the port is marked invalid and keeps one
 * listener's failure from reaching the others. The counterpart port number and the string form are
 * both worked out by matching on the configuration type.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.UrlExposureConfigurationImpl
import java.util.UUID
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * Represents a port forwarded to a counterpart configured by a [configuration] using remote dev connection.
 * <br></br>
 * Supported configurations:
 *
 *  * [PortConfiguration.UrlExposure]: local port is exposed with some kind of hyperlink on a client side
 *  * [PerClientTcpForwardingConfigurationImpl]: expose known local port on a client side
 *  * [PerClientTcpReversedForwardingConfigurationImpl]: forward some local port to a known port on a client side
 *
 */
class ForwardedPortImpl(
    override val targetPortNumber: Int,
    override val labels: Set<String>,
    override val configuration: PortConfiguration,
    private val myPresentation: PortPresentation = PortPresentationImpl(),
) : ForwardedPort {
    /**
     * A concurrent list lets callListeners iterate while listeners are being added or removed by
     * their disposables, without a ConcurrentModificationException.
     */
    private val myListeners = ContainerUtil.createConcurrentList<ForwardedPortListener>()

    /**
     * Random per instance, so two ports with the same number, labels and configuration still have
     * distinct identities.
     */
    internal val myUuid: UUID = UUID.randomUUID()

    /**
     * Once false, callListeners returns before notifying anyone, so all later change events are
     * dropped.
     */
    internal var isValid: Boolean = true

    override var presentation: PortPresentation = myPresentation

    companion object {
        private val logger = Logger.getInstance(
            ForwardedPortImpl::class.java
        )

        /**
         * The back-links are set after construction because the configuration and presentation
         * need the finished port. Only the three matched configuration implementations get a
         * back-reference; any other configuration is left unlinked.
         */
        fun create(
            portNumber: Int, labels: Set<String>, configuration: PortConfiguration,
            presentation: PortPresentation,
        ): ForwardedPortImpl {
            val port = ForwardedPortImpl(portNumber, labels, configuration, presentation)
            when (configuration) {
                is UrlExposureConfigurationImpl -> {
                    configuration.myPort = port
                }

                is PerClientTcpForwardingConfigurationImpl -> configuration.myPort = port
                is PerClientTcpReversedForwardingConfigurationImpl -> configuration.myPort = port
            }
            if (presentation is PortPresentationImpl) {
                presentation.myPort = port
            }

            // The guard skips building the message string when debug logging is off.
            if (logger.isDebugEnabled) {
                logger.debug(
                    "Create reverse forwarded port: <$portNumber>, configuration: ${configuration.javaClass.simpleName}, labels: $labels"
                )
            }

            return port
        }
    }

    /**
     * For per-client reversed or direct forwarding, this returns the preferred port from the
     * configuration attributes, not the target port. For example, a direct forwarding of target
     * 8080 with preferred port 3000 returns 3000, while a URL exposure of 8080 returns 8080. An
     * interface implementation other than the expected class makes check throw
     * IllegalStateException.
     */
    override val counterpartPortNumber: Int
        get() {
            val configurationToCheck = this.configuration
            return when (configurationToCheck) {
                is PortConfiguration.PerClientTcpReversedForwarding -> {
                    check(configurationToCheck is PerClientTcpReversedForwardingConfigurationImpl) {
                        "Unable to get counterpart port number. Unexpected configuration type for reverse port forwarding: <${configurationToCheck::class.simpleName}>"
                    }

                    configurationToCheck.attributes.preferredPortNumber
                }

                is PortConfiguration.PerClientTcpDirectForwarding -> {
                    check(configurationToCheck is PerClientTcpForwardingConfigurationImpl) {
                        "Unable to get counterpart port number. Unexpected configuration type for direct port forwarding: <${configurationToCheck::class.simpleName}>"
                    }

                    configurationToCheck.attributes.preferredPortNumber
                }

                else -> targetPortNumber
            }
        }

    /**
     * The caller must be on the event dispatch thread. The listener is removed automatically when
     * the given disposable is disposed.
     */
    override fun addPortListener(disposable: Disposable, listener: ForwardedPortListener) {
        ThreadingAssertions.assertEventDispatchThread()
        ContainerUtil.add(listener, myListeners, disposable)
    }

    /**
     * This notifier and the ones after it pass the caller's old and new values straight through to
     * every listener. The port itself stores none of these values.
     */
    fun nameChanged(@Nls oldName: String?, @Nls newName: String?) {
        callListeners { it.nameChanged(this, oldName, newName) }
    }

    fun descriptionChanged(@Nls oldDescription: String?, @Nls newDescription: String?) {
        callListeners { it.descriptionChanged(this, oldDescription, newDescription) }
    }

    fun iconChanged(oldIcon: Icon?, newIcon: Icon?) {
        callListeners { it.iconChanged(this, oldIcon, newIcon) }
    }

    fun tooltipChanged(@NlsContexts.Tooltip oldTooltip: String?, @NlsContexts.Tooltip newTooltip: String?) {
        callListeners { it.tooltipChanged(this, oldTooltip, newTooltip) }
    }

    fun becameReadOnly(@Nls reason: String?) {
        callListeners { it.becameReadOnly(this, reason) }
    }

    fun exposedUrlChanged(newUrl: String) {
        callListeners { it.exposedUrlChanged(this, newUrl) }
    }

    fun stateChanged(newState: ServerSocketPortState) {
        callListeners { it.stateChanged(this, newState) }
    }

    override fun toString(): String {
        // For example, a reversed-forwarding port with target 5000 prints as "Local <5000> ->
        // remote <...>", and a URL exposure prints as "Remote <8080> -> exposed <url>".
        val leftPrefix = if (configuration.isPerClientReversedForwardedPort()) "Local" else "Remote"
        val rightPrefix = when (this.configuration) {
            is PortConfiguration.PerClientTcpReversedForwarding -> "remote"
            is PortConfiguration.UrlExposure -> "exposed"
            else -> "local"
        }

        val forwardToValue = getForwardToPortString(this.configuration)

        // The type shows as null for configurations that are not TcpForwarding.
        return "Forwarded Port: $leftPrefix <$targetPortNumber> -> $rightPrefix <$forwardToValue> (type: ${(this.configuration as? PortConfiguration.TcpForwarding)?.type}, labels: ${labels.joinToString()})"
    }

    private fun callListeners(action: (ForwardedPortListener) -> Unit) {
        if (!isValid) return

        // Catching Throwable per listener means a failing listener is logged as a warning and the
        // remaining listeners still receive the event.
        for (listener in myListeners) {
            try {
                action(listener)
            } catch (e: Throwable) {
                logger.warn("listener ${listener.javaClass} failed to perform event", e)
            }
        }
    }

    private fun getForwardToPortString(configuration: PortConfiguration): String {
        return when (configuration) {
            is PortConfiguration.UrlExposure -> {
                configuration.exposedUrl
            }

            is PortConfiguration.PerClientTcpForwarding -> {
                // If the configuration is not the implementation class, the state is null and the
                // result is an empty string.
                val exactConfiguration = configuration as? PerClientTcpForwardingConfigurationImpl
                val port = exactConfiguration?.serverSocketPortState
                when (port) {
                    is ServerSocketPortState.Assigned -> {
                        // An assigned socket port takes precedence over the preferred port number.
                        port.port.toString()
                    }

                    is ServerSocketPortState.NotAssigned -> {
                        // exactConfiguration cannot be null here, because a non-null state implies
                        // a non-null configuration.
                        exactConfiguration.attributes.preferredPortNumber.toString()
                    }

                    else -> ""
                }
            }

            else -> targetPortNumber.toString()
        }
    }
}
