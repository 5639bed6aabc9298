// Stand-in for the IDE host (the Microservices plug-in): a URL path as segments, exact or variable.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()

    data class Variable(val name: String?, val pattern: String? = null) : PathSegment()
  }

  /** Same number of segments, each equal or one of them a variable. */
  fun isCompatibleWith(other: UrlPath): Boolean =
    segments.size == other.segments.size && segments.zip(other.segments).all { (a, b) ->
      a == b || a is PathSegment.Variable || b is PathSegment.Variable
    }

  companion object {
    /** The forms a requested path may stand for (here: itself). */
    @JvmStatic
    fun combinations(path: UrlPath): List<UrlPath> = listOf(path)
  }

  override fun equals(other: Any?): Boolean = other is UrlPath && other.segments == segments

  override fun hashCode(): Int = segments.hashCode()

  override fun toString(): String = segments.joinToString("/") {
    when (it) {
      is PathSegment.Exact -> it.value
      is PathSegment.Variable -> "{${it.name ?: ""}}"
    }
  }
}
