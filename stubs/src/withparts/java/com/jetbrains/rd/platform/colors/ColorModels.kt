// Stand-in for the IDE host's (remote-development platform) colour conversions between AWT colours and the protocol's colour models
package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.RgbColor
import java.awt.Color

/** An AWT colour as the protocol's RGB colour (its alpha is not carried). */
fun Color.toModel(): AbstractColor = RgbColor(red, green, blue)

fun AbstractColor.toColor(): Color = when (this) {
  is RgbColor -> Color(red, green, blue)
  else -> throw IllegalStateException("Unknown colour model: $this")
}

/** The same conversions, for the callers that name them as functions. */
@JvmName("colorToModel")
fun toModel(color: Color): AbstractColor = color.toModel()

@JvmName("modelToColor")
fun toColor(model: AbstractColor): Color = model.toColor()
