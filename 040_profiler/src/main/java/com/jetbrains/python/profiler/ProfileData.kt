/*
 * Runner settings with no stored state: reading and writing the element does nothing.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.RunnerSettings
import org.jdom.Element

class ProfileData : RunnerSettings {

    override fun readExternal(element: Element?) {
    }

    override fun writeExternal(element: Element?) {
    }
}
