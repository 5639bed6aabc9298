// Stand-in for the IDE host's (remote-development platform) conversion of a text fragment's attributes to the protocol's model
package com.jetbrains.rd.platform.codeWithMe.util

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.ide.model.RdSimpleTextAttributes
import com.jetbrains.rd.platform.colors.toModel

fun SimpleTextAttributes.toModel(): RdSimpleTextAttributes = RdSimpleTextAttributes(fgColor?.toModel(), bgColor?.toModel(), waveColor?.toModel(), style)
