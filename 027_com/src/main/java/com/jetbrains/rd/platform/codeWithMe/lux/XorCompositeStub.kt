package com.jetbrains.rd.platform.codeWithMe.lux

import java.awt.Color
import java.awt.Composite
import java.awt.CompositeContext
import java.awt.RenderingHints
import java.awt.image.ColorModel

/**
 * The XOR mode of a drawing, carried as a composite: it holds only the XOR colour, and whoever draws applies it with
 * Graphics.setXORMode(color).
 */
class XorCompositeStub(val color: Color) : Composite {
  override fun createContext(srcColorModel: ColorModel?, dstColorModel: ColorModel?, hints: RenderingHints?): CompositeContext =
    throw UnsupportedOperationException("The XOR mode is applied with setXORMode($color)")
}
