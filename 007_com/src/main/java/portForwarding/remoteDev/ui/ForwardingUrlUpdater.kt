/*
 * Recomputes the owner's forwarding URL from a port number as it is entered.
 */
package portForwarding.remoteDev.ui

internal class ForwardingUrlUpdater(private val owner: ForwardedPortUiData) : (String) -> Unit {
    override fun invoke(enteredPortNumber: String) {
        // A valid port such as "8080" gives the visible prefix followed by 8080; an invalid port
        // clears the URL to an empty string.
        owner.forwardingUrlProperty.set(
            if(ForwardedPortUiData.isPortNumberValid(enteredPortNumber)) owner.visibleProtocolPrefix + enteredPortNumber else "")
    }
}
