/*
 * Resolves localized UI strings from the messages.RdUiBundle resource bundle through a
 * DynamicBundle, filling in the given parameters.
 */
package com.jetbrains.rd.ui

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val RdUiBUNDLE = "messages.RdUiBundle"

object RdUiBundle {
    @Nls
    fun message(@PropertyKey(resourceBundle = RdUiBUNDLE) key: String, vararg params: Any) : @Nls String {
        return instance.getMessage(key, *params)
    }

    /**
     * Object initialization runs this before any call to message, so instance is ready even though
     * it is declared afterwards.
     */
    private val instance = DynamicBundle(RdUiBundle::class.java, RdUiBUNDLE)

}
