/*
 * Combines an enabled flag with an optional validation result into one boolean.
 */
package portForwarding.remoteDev.ui

import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates

internal object ValidationStateCheck : (Boolean, ValidationResult?) -> Boolean{
    /**
     * True if enabled or the result's state is an error; a null result never counts as an error,
     * so the answer then equals the flag.
     */
    override fun invoke(enabled: Boolean, validationResult: ValidationResult?): Boolean =
        enabled || validationResult?.state == ValidationStates.validationError
}
