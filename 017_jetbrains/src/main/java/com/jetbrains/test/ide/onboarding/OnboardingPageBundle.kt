/*
 * Gives typed, localized lookup of onboarding page messages from the resource bundle named by
 * BUNDLE.
 */
package com.jetbrains.test.ide.onboarding

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object OnboardingPageBundle: DynamicBundle(BUNDLE) {
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String = getMessage(key, *params)
}
