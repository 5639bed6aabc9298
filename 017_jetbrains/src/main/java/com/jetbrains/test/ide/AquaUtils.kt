/*
 * Reports whether the running IDE's platform prefix is exactly "Aqua".
 */
package com.jetbrains.test.ide

import com.intellij.util.PlatformUtils

object AquaUtils {
fun isTestIde() = PlatformUtils.getPlatformPrefix() == "Aqua"
}
