// Stand-in for the IDE host: the icon manager with the serializers of its icon descriptors.
package com.intellij.platform.icons.impl

import com.intellij.platform.icons.IconManager
import kotlinx.serialization.modules.SerializersModule

abstract class DefaultIconManager : IconManager() {
  abstract val serializersModule: SerializersModule
}
