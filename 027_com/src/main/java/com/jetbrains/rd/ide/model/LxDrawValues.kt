package com.jetbrains.rd.ide.model

/*
 * The values a host window's drawing and cursor travel in to the client that draws it (Lux): fonts, shapes, strokes,
 * points, sizes, rectangles, composites, cursors, transforms and the text anti-aliasing mode, with the fields the
 * AWT conversions of com.jetbrains.rd.platform.codeWithMe.lux read and set.
 */

abstract class LxFont(val name: String, val style: Int, val size: Float)

class LxPlainFont(name: String, style: Int, size: Float) : LxFont(name, style, size)

class LxSubFamilyFont(name: String, style: Int, size: Float, val family: String, val subFamily: String) : LxFont(name, style, size)

abstract class LxShape

data class LxRectShape(val x: Double, val y: Double, val width: Double, val height: Double) : LxShape()

data class LxLineShape(val x1: Double, val y1: Double, val x2: Double, val y2: Double) : LxShape()

data class LxRoundRectShape(val x: Double, val y: Double, val width: Double, val height: Double, val arcWidth: Double, val arcHeight: Double) : LxShape()

data class LxEllipseShape(val x: Double, val y: Double, val width: Double, val height: Double) : LxShape()

data class LxArcShape(val x: Double, val y: Double, val width: Double, val height: Double, val startAngle: Double, val arcAngle: Double) : LxShape()

class LxPolygonShape(val xPoints: IntArray, val yPoints: IntArray, val nPoints: Int) : LxShape()

/** One segment of a path: its PathIterator segment type and its coordinates. */
class LxPathElement(val type: Int, val segment: DoubleArray)

class LxPathShape(val windingMode: Int, val elements: Array<LxPathElement>) : LxShape()

data class LxCubicCurveShape(val x1: Double, val y1: Double, val ctrlX1: Double, val ctrlY1: Double, val ctrlX2: Double, val ctrlY2: Double, val x2: Double, val y2: Double) : LxShape()

data class LxQuadCurveShape(val x1: Double, val y1: Double, val ctrlX: Double, val ctrlY: Double, val x2: Double, val y2: Double) : LxShape()

abstract class LxStroke

class LxBasicStroke(val width: Float, val cap: Int, val join: Int, val miterLimit: Float, val dash: FloatArray?, val dashPhase: Float) : LxStroke()

/** A stroke other than a basic one: the host sends the stroked outline instead, so it carries nothing. */
class LxCustomStroke : LxStroke()

data class LxPoint(val x: Double, val y: Double)

data class LxSize(val width: Int, val height: Int)

data class LxRect(val x: Int, val y: Int, val width: Int, val height: Int)

abstract class LxComposite

data class LxAlphaComposite(val rule: Int, val alpha: Float) : LxComposite()

class LxXorComposite(val color: AbstractColor) : LxComposite()

/** A change of the drawing's composite. */
class LxCompositeStateChange(val composite: LxComposite)

abstract class LxCursor

data class LxDefaultCursor(val cursorType: Int) : LxCursor()

/** The six values of an affine transform in AffineTransform.getMatrix order. */
class LxAffineTransform(val matrix: DoubleArray)

enum class AntiAliasingMode {
  Subpixel,
  Greyscale,
  Off
}
