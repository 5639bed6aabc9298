// Stand-in for the IDE host: the serializable description of an icon.
package com.intellij.platform.icons

interface IconDescriptor
