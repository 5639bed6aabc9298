/*
 * Returns true when an entered port string fails the shared port-number check.
 */
package portForwarding.remoteDev.ui

internal object InvalidPortNumberCheck : (String) -> Boolean{
    override fun invoke(enteredPort: String): Boolean = !ForwardedPortUiData.isPortNumberValid(enteredPort)
}
