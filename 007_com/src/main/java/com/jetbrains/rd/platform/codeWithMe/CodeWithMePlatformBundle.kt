/*
 * Reads localized texts from messages.CodeWithMePlatformBundle; message fills the key's text with
 * the parameters, and the key is checked against that bundle.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object CodeWithMePlatformBundle : DynamicBundle("messages.CodeWithMePlatformBundle") {
  @JvmStatic
  @Nls
  fun message(
    @PropertyKey(resourceBundle = "messages.CodeWithMePlatformBundle") key: String,
    vararg params: Any
  ): String = getMessage(key, *params)
}
