// Stand-in for the IDE host: the machine a path belongs to (here always the local one).
package com.intellij.platform.eel.provider

import com.intellij.platform.eel.EelDescriptor
import java.nio.file.Path

fun Path.getEelDescriptor(): EelDescriptor = EelDescriptor.LOCAL
