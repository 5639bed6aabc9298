// Stand-in for the IDE host: an icon's id as sent between frontend and backend, and the icon it names
package com.intellij.ide.ui.icons

import kotlinx.serialization.Serializable
import javax.swing.Icon

@Serializable
class IconId

/** No icons are sent here: none is found. */
fun icon(iconId: IconId): Icon? = null
