package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.AntiAliasingMode
import com.jetbrains.rd.ide.model.LxCompositeStateChange
import com.jetbrains.rd.ide.model.LxCustomStroke
import com.jetbrains.rd.ide.model.LxPathShape
import com.jetbrains.rd.ide.model.LxPlainFont
import com.jetbrains.rd.ide.model.LxRectShape
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Composite
import java.awt.Font
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.Stroke
import java.awt.geom.AffineTransform
import java.awt.geom.Path2D
import java.awt.geom.PathIterator

/** A host window's drawing values sent as Lx values and drawn back from them on the client. */
class LuxConversionsTest {
  private fun segments(shape: Shape): List<Pair<Int, List<Double>>> {
    val result = mutableListOf<Pair<Int, List<Double>>>()
    val iterator = shape.getPathIterator(null)
    while (!iterator.isDone) {
      val coords = DoubleArray(6)
      result += iterator.currentSegment(coords) to coords.toList()
      iterator.next()
    }
    return result
  }

  /** A path (no shape of its own) travels segment by segment and comes back with the same segments and winding rule. */
  @Test
  fun aPathComesBackSegmentBySegment() {
    val path = Path2D.Double(Path2D.WIND_EVEN_ODD).apply {
      moveTo(1.0, 2.0); lineTo(5.0, 2.0); quadTo(7.0, 4.0, 5.0, 6.0); curveTo(4.0, 7.0, 2.0, 7.0, 1.0, 6.0); closePath()
    }
    val lx = path.toLx(null) as LxPathShape
    assertEquals(5, lx.elements.size)
    val back = lx.fromLx() as Path2D
    assertEquals(PathIterator.WIND_EVEN_ODD, back.windingRule)
    assertEquals(segments(path), segments(back))
  }

  /** A basic stroke's shape is sent as the shape; any other stroke's shape is sent as its stroked outline, and the stroke as a plain one. */
  @Test
  fun aCustomStrokeIsSentAsTheOutline() {
    val rect = Rectangle(10, 20, 30, 40)
    assertEquals(LxRectShape(10.0, 20.0, 30.0, 40.0), rect.toLx(BasicStroke(3f)))

    val custom = Stroke { shape -> BasicStroke(4f).createStrokedShape(shape) }
    val outline = rect.toLx(custom)
    assertTrue(outline is LxPathShape)
    assertEquals(segments(BasicStroke(4f).createStrokedShape(rect)), segments(outline.fromLx()))
    assertTrue(custom.toLx() is LxCustomStroke)
    assertEquals(BasicStroke(), custom.toLx().fromLx())

    val dashed = BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 4f, floatArrayOf(3f, 1f), 0.5f)
    assertEquals(dashed, dashed.toLx().fromLx())
  }

  /** The default UI font names travel as Inter; the fractional size is kept both ways. */
  @Test
  fun fontsKeepStyleAndFractionalSize() {
    val uiFont = Font("Default-B", Font.BOLD, 12).deriveFont(13.5f)
    val lx = uiFont.toLx() as LxPlainFont
    assertEquals("Inter", lx.name)
    val back = lx.fromLx()
    assertEquals(Font.BOLD, back.style)
    assertEquals(13.5f, back.size2D)

    val serif = Font(Font.SERIF, Font.ITALIC, 11).deriveFont(11.25f)
    assertEquals(Font.SERIF, (serif.toLx() as LxPlainFont).name)
    assertEquals(11.25f, serif.toLx().fromLx().size2D)
  }

  /** Alpha and XOR composites travel; an unknown composite is refused. Transforms and text hints map both ways. */
  @Test
  fun compositesTransformsAndHints() {
    val alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f)
    assertEquals(alpha, LxCompositeStateChange(alpha.toLx()).fromLx())
    val xor = LxCompositeStateChange(XorCompositeStub(Color(10, 20, 30)).toLx()).fromLx() as XorCompositeStub
    assertEquals(Color(10, 20, 30), xor.color)
    assertThrows<IllegalStateException> { (Composite { _, _, _ -> throw UnsupportedOperationException() }).toLx() }

    val transform = AffineTransform(2.0, 0.5, 0.25, 3.0, 7.0, 9.0)
    assertEquals(transform, transform.toLx().fromLx())
    assertArrayEquals(doubleArrayOf(2.0, 0.5, 0.25, 3.0, 7.0, 9.0), transform.toLx().matrix)

    assertEquals(AntiAliasingMode.Greyscale, textAntiAliasingHintToLx(RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT))
    assertEquals(RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, textAntiAliasingHintToLx(RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB).toAwtHint())
  }
}
