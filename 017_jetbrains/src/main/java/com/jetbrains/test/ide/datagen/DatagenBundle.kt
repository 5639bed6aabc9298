/*
 * Supplies localized strings from the DatagenBundle resource bundle, with message filling the
 * given parameters into the entry for a key.
 */
package com.jetbrains.test.ide.datagen

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object DatagenBundle : DynamicBundle(BUNDLE) {

    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) = getMessage(key, *params)
}
