/*
 * Frontend messages: message looks up a key in the bundle named by BUNDLE and fills params into
 * its placeholders.
 */
package com.jetbrains.thinclient

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.PlatformFrontendSplitBundle"

object PlatformFrontendSplitBundle {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
        return instance.getMessage(key, *params)
    }

    /**
     * Set when the object loads, before any call to message runs.
     */
    private val instance = DynamicBundle(PlatformFrontendSplitBundle::class.java, BUNDLE)
}
