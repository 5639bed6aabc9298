// Stand-in for the IDE host: an icon as a client's protocol model (the host's icon registry is not here: no icon has a model).
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

fun Icon.toModel(): IconModel? = null

/** A client's icon for a protocol model (none: the registry is not here). */
fun IconModel.fromModel(): Icon? = null
