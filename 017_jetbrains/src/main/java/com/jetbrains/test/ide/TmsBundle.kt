/*
 * Looks up localized strings in the messages.TmsBundle resource bundle by key and fills in the
 * given parameters.
 */
package com.jetbrains.test.ide

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.TmsBundle"

@Suppress("FunctionName")
object TmsBundle : DynamicBundle(BUNDLE) {
    @JvmStatic
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key : String, vararg params: Any): String = getMessage(key, *params)

}
