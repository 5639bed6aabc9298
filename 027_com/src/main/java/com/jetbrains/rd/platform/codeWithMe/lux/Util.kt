/*
 * Converts AWT and Swing drawing values (fonts, shapes, strokes, composites, cursors, transforms,
 * points, sizes, rectangles) to and from the Lx model types. Each toLx has a matching fromLx that
 * rebuilds the AWT value. Shapes with no dedicated Lx type are flattened to path elements through
 * a PathIterator, and LuxPathIterator replays those elements on the way back. Other helpers shift
 * points between window and content pane coordinates, map antialiasing and fractional-metrics
 * hints, and create loggers. The only shared state is a private identity transform used when
 * flattening shapes.
 */
package com.jetbrains.rd.platform.codeWithMe.lux

import com.intellij.ide.ui.AntialiasingType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.FontFamilyDescriptor
import com.intellij.openapi.editor.impl.FontFamilyService
import com.jetbrains.rd.ide.model.AntiAliasingMode
import com.jetbrains.rd.ide.model.LxAffineTransform
import com.jetbrains.rd.ide.model.LxAlphaComposite
import com.jetbrains.rd.ide.model.LxArcShape
import com.jetbrains.rd.ide.model.LxBasicStroke
import com.jetbrains.rd.ide.model.LxComposite
import com.jetbrains.rd.ide.model.LxCompositeStateChange
import com.jetbrains.rd.ide.model.LxCubicCurveShape
import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxCustomStroke
import com.jetbrains.rd.ide.model.LxDefaultCursor
import com.jetbrains.rd.ide.model.LxEllipseShape
import com.jetbrains.rd.ide.model.LxFont
import com.jetbrains.rd.ide.model.LxLineShape
import com.jetbrains.rd.ide.model.LxPathElement
import com.jetbrains.rd.ide.model.LxPathShape
import com.jetbrains.rd.ide.model.LxPlainFont
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxPolygonShape
import com.jetbrains.rd.ide.model.LxQuadCurveShape
import com.jetbrains.rd.ide.model.LxRect
import com.jetbrains.rd.ide.model.LxRectShape
import com.jetbrains.rd.ide.model.LxRoundRectShape
import com.jetbrains.rd.ide.model.LxShape
import com.jetbrains.rd.ide.model.LxSize
import com.jetbrains.rd.ide.model.LxStroke
import com.jetbrains.rd.ide.model.LxSubFamilyFont
import com.jetbrains.rd.ide.model.LxXorComposite
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.platform.colors.toModel

import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Composite
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Font
import java.awt.Point
import java.awt.Polygon
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.Stroke
import java.awt.Window
import java.awt.geom.AffineTransform
import java.awt.geom.Arc2D
import java.awt.geom.CubicCurve2D
import java.awt.geom.Ellipse2D
import java.awt.geom.Line2D
import java.awt.geom.Path2D
import java.awt.geom.PathIterator
import java.awt.geom.Point2D
import java.awt.geom.QuadCurve2D
import java.awt.geom.Rectangle2D
import java.awt.geom.RoundRectangle2D

import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities

/**
 * The offset is the content pane's origin in window coordinates, and the point is moved by its
 * negation, so with offset (0, 30) the point (10, 50) becomes (10, 20). The input point is copied,
 * not changed, and a window that is not a RootPaneContainer fails the cast with
 * ClassCastException.
 */
fun contentPaneToWindowLocation(window: Window, contentPaneLocation: Point): Point {
  val windowLocation = Point(contentPaneLocation)
  val offset = SwingUtilities.convertPoint((window as RootPaneContainer).contentPane, Point(0, 0), window)
  windowLocation.translate(-offset.x, -offset.y)
  return windowLocation
}

/**
 * Moves the copied point by the same content pane offset in the opposite direction, so for one
 * window this undoes contentPaneToWindowLocation.
 */
fun windowToContentPaneLocation(window: Window, windowLocation: Point): Point {
  val contentPaneLocation = Point(windowLocation)
  val offset = SwingUtilities.convertPoint((window as RootPaneContainer).contentPane, Point(0, 0), window)
  contentPaneLocation.translate(offset.x, offset.y)
  return contentPaneLocation
}

/**
 * The four Default-* names and Inter all become a plain Inter font that keeps the style and
 * fractional size. Other fonts carry a family and subfamily only when FontFamilyService finds a
 * descriptor for them.
 */
fun Font.toLx(): LxFont = when {
  (name == "Default-R" || name == "Default-RI" || name == "Default-B" || name == "Default-BI" ||
   name ==
   "Inter"
   ) ->
    LxPlainFont("Inter", style, size2D)

  else -> {
    val fontFamilyDescriptor = FontFamilyService.getDescriptorByFont(this)
    if (fontFamilyDescriptor != null) LxSubFamilyFont(name, style, size2D, fontFamilyDescriptor.family, fontFamilyDescriptor.subfamily)
    else LxPlainFont(name, style, size2D)
  }
}

/**
 * The Font constructor only takes an int size, so deriveFont restores the fractional size: 12.5 is
 * built as 12 and then derived back to 12.5. If the descriptor lookup returns null, the font is
 * built from its name instead. Any other LxFont subtype throws.
 */
fun LxFont.fromLx(): Font = when (this) {
  is LxSubFamilyFont -> {
    val descriptor = FontFamilyDescriptor.create(family, subFamily)
    val fromDescriptor = FontFamilyService.getFontByDescriptor(descriptor)
    fromDescriptor?.deriveFont(size)
    ?: Font(name, style, size.toInt()).deriveFont(size)
  }

  is LxPlainFont -> Font(name, style, size.toInt()).deriveFont(size)
  else -> throw IllegalStateException("unknown font type $this")
}

/**
 * This consumes the iterator. Each segment gets its own six-slot array because the array is stored
 * in the element, and currentSegment fills only as many slots as the segment needs (two for a
 * line, six for a cubic).
 */
fun PathIterator.toLx(): LxPathShape {
  val list = ArrayList<LxPathElement>()
  while (!isDone) {
    val coords = DoubleArray(6)
    val segmentType = currentSegment(coords)
    list.add(LxPathElement(segmentType, coords))
    next()
  }

  return LxPathShape(windingRule, list.toTypedArray())
}

/**
 * Arcs always come back as OPEN because LxArcShape carries no closure type. Path shapes are
 * replayed into a Path2D that uses their stored winding rule. Unknown subtypes throw.
 */
fun LxShape.fromLx(): Shape = when (this) {
  is LxRectShape -> Rectangle2D.Double(x, y, width, height)
  is LxLineShape -> Line2D.Double(x1, y1, x2, y2)
  is LxRoundRectShape -> RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight)
  is LxEllipseShape -> Ellipse2D.Double(x, y, width, height)
  is LxArcShape -> Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN)
  is LxPolygonShape -> Polygon(xPoints, yPoints, nPoints)
  is LxPathShape -> {
    val path = Path2D.Double(windingMode)
    path.append(LuxPathIterator(this), false)
    path
  }

  is LxCubicCurveShape -> CubicCurve2D.Double(x1, y1, ctrlX1, ctrlY1, ctrlX2, ctrlY2, x2, y2)
  is LxQuadCurveShape -> QuadCurve2D.Double(x1, y1, ctrlX, ctrlY, x2, y2)
  else -> throw IllegalStateException("Unknown LxShape: ${this::class.java.simpleName}")
}

/**
 * A stroke that is not a BasicStroke is applied here, so its outline replaces the shape and
 * usually takes the path fallback. A null stroke or a BasicStroke leaves the shape as it is. Any
 * java.awt.Rectangle matches Rectangle2D, and shapes not listed, such as a GeneralPath, become
 * path elements.
 */
fun Shape.toLx(stroke: Stroke?): LxShape {
  val shape = when (stroke) {
    null, is BasicStroke -> this
    else -> stroke.createStrokedShape(this)
  }
  return when (shape) {
    is Rectangle2D -> LxRectShape(shape.x, shape.y, shape.width, shape.height)
    is Line2D -> LxLineShape(shape.x1, shape.y1, shape.x2, shape.y2)
    is RoundRectangle2D -> LxRoundRectShape(shape.x, shape.y, shape.width, shape.height, shape.arcWidth, shape.arcHeight)
    is Ellipse2D -> LxEllipseShape(shape.x, shape.y, shape.width, shape.height)
    is Arc2D -> LxArcShape(shape.x, shape.y, shape.width, shape.height, shape.angleStart, shape.angleExtent)
    is Polygon -> LxPolygonShape(shape.xpoints, shape.ypoints, shape.npoints)
    is CubicCurve2D -> LxCubicCurveShape(shape.x1, shape.y1, shape.ctrlX1, shape.ctrlY1, shape.ctrlX2, shape.ctrlY2, shape.x2, shape.y2)
    is QuadCurve2D -> LxQuadCurveShape(shape.x1, shape.y1, shape.ctrlX, shape.ctrlY, shape.x2, shape.y2)
    else -> shape.getPathIterator(emptyTransform).toLx()
  }
}

/**
 * Only BasicStroke parameters are carried. Every other stroke becomes LxCustomStroke, which fromLx
 * turns into a default BasicStroke, because Shape.toLx has already applied such strokes to the
 * shape.
 */
fun Stroke.toLx(): LxStroke {
  return when (this) {
    is BasicStroke -> LxBasicStroke(lineWidth, endCap, lineJoin, miterLimit, dashArray, dashPhase)

    else -> LxCustomStroke()
  }
}

fun LxStroke.fromLx(): BasicStroke = when (this) {
  is LxBasicStroke -> BasicStroke(width, cap, join, miterLimit, dash, dashPhase)
  else -> BasicStroke()
}

fun Point2D.toLx(): LxPoint = LxPoint(x, y)

fun LxPoint.fromLxDouble(): Point2D.Double = Point2D.Double(x, y)
/**
 * toInt truncates toward zero, so (2.7, -1.5) becomes (2, -1).
 */
fun LxPoint.fromLxInt(): Point = Point(x.toInt(), y.toInt())

fun Dimension.toLx() = LxSize(width, height)

fun LxSize.fromLx() = Dimension(width, height)

fun Rectangle.toLx() = LxRect(x, y, width, height)
fun LxRect.fromLx() = Rectangle(x, y, width, height)

/**
 * This identity transform is shared by every flattening call so that path coordinates stay
 * unchanged. Any change to it would move all flattened shapes.
 */
private val emptyTransform = AffineTransform()

/**
 * XOR mode travels as its color and comes back as an XorCompositeStub. Composites of any other
 * kind throw here and in Composite.toLx.
 */
fun LxCompositeStateChange.fromLx(): Composite = when (val composite = composite) {
  is LxAlphaComposite -> AlphaComposite.getInstance(composite.rule, composite.alpha)
  is LxXorComposite -> XorCompositeStub(composite.color.toColor())
  else -> throw IllegalStateException("Unknown LxDrawStateComposite: $this")
}

fun Composite.toLx(): LxComposite = when (this) {
  is AlphaComposite -> LxAlphaComposite(rule, alpha)
  is XorCompositeStub -> LxXorComposite(color.toModel())
  else -> throw IllegalStateException("Unknown composite type: ${this::class.java.simpleName}")
}

/**
 * Only the cursor's type id is sent, and fromLx constructs a new Cursor from that id.
 */
fun Cursor.toLx() = LxDefaultCursor(type)

fun LxCursor.fromLx() = when (this) {
  is LxDefaultCursor -> Cursor(cursorType)
  else -> throw IllegalStateException("Unknown cursor type $this")
}

/**
 * getMatrix fills m00, m10, m01, m11, m02, m12 in that order, and AffineTransform(double[]) reads
 * the same order, so the round trip keeps all six values.
 */
fun AffineTransform.toLx() = LxAffineTransform(DoubleArray(6).also { getMatrix(it) })

fun LxAffineTransform.fromLx() = AffineTransform(matrix)

/**
 * The translation is applied first and the scale second, so points are scaled and then shifted:
 * with x = 10 and scaleX = 2, an input x of 3 maps to 16.
 */
fun toAffineTransform(x: Int, y: Int, scaleX: Double, scaleY: Double): AffineTransform {
  val transform = AffineTransform()
  transform.translate(x.toDouble(), y.toDouble())
  transform.scale(scaleX, scaleY)
  return transform
}

/**
 * This is an exact comparison, so even a tiny nonzero offset left by floating-point error counts
 * as translating.
 */
fun AffineTransform.isTranslating() = translateX != 0.0 || translateY != 0.0

/**
 * The parameters follow the AffineTransform constructor order, so a caller can replace one
 * component by name and keep the others.
 */
fun AffineTransform.copy(
  scaleX: Double = this.scaleX,
  shearY: Double = this.shearY,
  shearX: Double = this.shearX,
  scaleY: Double = this.scaleY,
  translateX: Double = this.translateX,
  translateY: Double = this.translateY,
) = AffineTransform(scaleX, shearY, shearX, scaleY, translateX, translateY)

fun AntiAliasingMode.toAwtHint(): Any = when (this) {
  AntiAliasingMode.Subpixel -> RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB
  AntiAliasingMode.Greyscale -> RenderingHints.VALUE_TEXT_ANTIALIAS_ON
  AntiAliasingMode.Off -> RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
}

fun AntiAliasingMode.toIdeSetting(): AntialiasingType = when (this) {
  AntiAliasingMode.Subpixel -> AntialiasingType.SUBPIXEL
  AntiAliasingMode.Greyscale -> AntialiasingType.GREYSCALE
  AntiAliasingMode.Off -> AntialiasingType.OFF
}

/**
 * Every hint other than LCD_HRGB and OFF maps to Greyscale, including ON, DEFAULT, GASP and the
 * other LCD orders. A GASP hint therefore comes back from toAwtHint as ON.
 */
fun textAntiAliasingHintToLx(hint: Any) = when (hint) {
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB -> AntiAliasingMode.Subpixel
  RenderingHints.VALUE_TEXT_ANTIALIAS_OFF -> AntiAliasingMode.Off
  else -> AntiAliasingMode.Greyscale
}

fun fractionalMetricsAwtHint(enabled: Boolean): Any = if (enabled) RenderingHints.VALUE_FRACTIONALMETRICS_ON
else RenderingHints.VALUE_FRACTIONALMETRICS_OFF

/**
 * Any value other than ON, including DEFAULT, counts as disabled.
 */
fun fractionalMetricsEnabled(hint: Any) = hint == RenderingHints.VALUE_FRACTIONALMETRICS_ON

// Basic Latin, Hangul Jamo, Hangul Compatibility Jamo, CJK Unified Ideographs and Hangul Syllables
fun metricsAreSyncedFor(c: Char) = (c in '\u0000'..'\u007F') ||
  (c in '\u1100'..'\u11ff') ||
  (c in '\u3130'..'\u318f') ||
  (c in '\u4e00'..'\u9FFF') ||
  (c in '\uAC00'..'\uD7AF')

/**
 * The logger category is paranoid# followed by the reified type's class name, for example
 * paranoid#com.example.Foo.
 */
inline fun <reified T : Any> paranoidLogger() = Logger.getInstance("paranoid#${T::class.java.name}")

/**
 * The name comes from the static type T at the call site, not from the receiver's runtime class.
 */
inline fun <reified T : Any> T.paranoidLogger() = Logger.getInstance("paranoid#${T::class.java.name}")
