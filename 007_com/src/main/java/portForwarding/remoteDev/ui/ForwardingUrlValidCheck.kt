/*
 * Returns true when the entered URL fails validation, given the owner's forwarded state.
 */
package portForwarding.remoteDev.ui

internal class ForwardingUrlValidCheck(private val owner: ForwardedPortUiData) : (String) -> Boolean{
    override fun invoke(enteredUrl: String): Boolean = !ForwardedPortUiData.isForwardingUrlValid(enteredUrl, owner.isForwarded)
}
