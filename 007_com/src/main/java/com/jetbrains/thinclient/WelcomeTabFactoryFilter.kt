/*
 * Predicate that returns true only for ThinClientWelcomeTabFactory's class name; null or any other
 * name gives false, and the adapter is ignored.
 */
package com.jetbrains.thinclient

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.jetbrains.thinclient.welcomeScreen.ThinClientWelcomeTabFactory

internal object WelcomeTabFactoryFilter : (String?, ExtensionComponentAdapter) -> Boolean {
    override fun invoke(className: String?, adapter: ExtensionComponentAdapter): Boolean =
      className == ThinClientWelcomeTabFactory::class.java.name
}
