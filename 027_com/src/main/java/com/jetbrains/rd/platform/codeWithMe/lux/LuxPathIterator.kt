package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxPathShape
import java.awt.geom.PathIterator

/**
 * Walks the segments of a path that came over the protocol, as the path's own iterator did where it was drawn.
 */
class LuxPathIterator(private val shape: LxPathShape) : PathIterator {
  private var index = 0

  override fun getWindingRule(): Int = shape.windingMode

  override fun isDone(): Boolean = index >= shape.elements.size

  override fun next() {
    index++
  }

  override fun currentSegment(coords: FloatArray): Int {
    val element = shape.elements[index]
    for (i in element.segment.indices) coords[i] = element.segment[i].toFloat()
    return element.type
  }

  override fun currentSegment(coords: DoubleArray): Int {
    val element = shape.elements[index]
    element.segment.copyInto(coords)
    return element.type
  }
}
