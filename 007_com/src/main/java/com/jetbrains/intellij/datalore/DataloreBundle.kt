/*
 * Resolves user-facing text for the plugin from the messages.DataloreBundle resource bundle. The
 * bundle getter loads the bundle on each access and keeps a soft reference to it, and message
 * formats one entry through it.
 */
package com.jetbrains.intellij.datalore

import com.intellij.AbstractBundle
import com.intellij.reference.SoftReference

import java.lang.ref.Reference
import java.util.ResourceBundle

import org.jetbrains.annotations.PropertyKey

object DataloreBundle {
    private const val BUNDLE = "messages.DataloreBundle"
    private var myBundle: Reference<ResourceBundle>? = null

    private val bundle: ResourceBundle
        get() {
            var bundle = SoftReference.dereference(myBundle)
            if (bundle == null) {
                bundle = ResourceBundle.getBundle(BUNDLE)
                myBundle = java.lang.ref.SoftReference(bundle)
            }
            return ResourceBundle.getBundle(BUNDLE)
        }

    /**
     * Looks up key in the bundle and fills any placeholders from params in the order given; the
     * annotation lets the IDE check that keys exist.
     */
    fun message(@PropertyKey(resourceBundle = "messages.DataloreBundle") key: String, vararg params: Any): String {
        return AbstractBundle.message(bundle, key, *params)
    }
}
