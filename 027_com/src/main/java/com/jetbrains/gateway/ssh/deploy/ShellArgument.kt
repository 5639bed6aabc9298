/*
 * Models arguments for a shell command as a sealed hierarchy. Simple arguments carry a ready
 * string. A RemotePath builds its string once, at construction, by joining its segments with its
 * separator. Subclasses supply join, isRooted and makeNew, and the div operators and
 * join(RemotePath) all delegate to the abstract join. Equality and hashing use only the concrete
 * class and rawValue.
 */
package com.jetbrains.gateway.ssh.deploy

/**
 * Shell argument that may either be a shell-compatible string
 * or a [RemotePath] that needs to be resolved to a [SimpleShellArgument].
 */
sealed class ShellArgument {

  abstract val rawValue: String

  /**
   * Shell argument that may be passed to a shell process without any additional preprocessing.
   */
  abstract class SimpleShellArgument(override val rawValue: String) : ShellArgument()

  class PlainText(value: String) : SimpleShellArgument(value)

  class Substituted(value: String) : SimpleShellArgument(value)

  /**
   * <code>|</code> Shell pipeline - not allowed inside a [RemotePath].
   */
  class ShellPipeline(value: String) : SimpleShellArgument(value)

  abstract class RemotePath(val segments: List<ShellArgument>, val pathSeparator: Char) : ShellArgument() {
    /**
     * Lazy, so this text is built only when an error message or toString needs it.
     */
    private val segmentsDump: String
      by lazy { segments.joinToString(prefix = "Segments (${segments.size}): ") { "'$it'" } }

    /**
     * Built once at construction. It throws IllegalStateException if there are no segments, if a
     * later segment is empty, or if a segment is a pipeline or an unsupported type. Example with
     * '/': segments "/a/", "b/", "c/" give "b/c", then "/b/c", then "/a/b/c", and because the last
     * segment ends with '/' the result is "/a/b/c/".
     */
    final override val rawValue = run {
      check(segments.isNotEmpty()) { "Remote path should not be empty" }

      var substitutedMarker = false
      val visitedPaths: List<RemotePath> = emptyList()

      val result = StringBuilder()
      segments.forEachIndexed { index, segment ->
        // the first segment is added unchanged apart from trailing separators, see below
        if (index == 0) return@forEachIndexed
        check(segment.rawValue.isNotEmpty()) { "Remote path cannot contain empty segments. $segmentsDump" }
        // Trimming both ends stops the separators added below from doubling up.
        val rawValue = segment.rawValue.trim(pathSeparator)
        
        fun doAppendRegularSegment() = result.append(rawValue)

        when (segment) {
          is RemotePath -> {
            check(visitedPaths.none { it === segment }) { "Remote path cannot be recursive. $segmentsDump" }
            doAppendRegularSegment()
          }
          is Substituted -> {
            substitutedMarker = true
            doAppendRegularSegment()
          }
          is PlainText -> doAppendRegularSegment()
          is ShellPipeline -> error("Remote path should not contain pipelined arguments. $segmentsDump")
          else -> error("Unsupported path segment type: ${segment.javaClass.simpleName}. $segmentsDump")
        }

        if (index != segments.size - 1) {
          result.append(pathSeparator)
        }
      }

      // The separator goes in before the first segment is prepended, so it sits between that
      // segment and the rest.
      if (segments.size > 1) result.insert(0, pathSeparator)
      result.insert(0, segments.first().rawValue.trimEnd(pathSeparator))
      if (segments.last().rawValue.endsWith(pathSeparator))
        result.append(pathSeparator)
      
      result.toString()
    }.also {
      check(it.isNotEmpty()) { "Should not use empty paths. $segmentsDump" }
    }

    protected val rawValueProtected: String = rawValue

    fun flatten(): SimpleShellArgument {
      // The result is a single PlainText, so the types of the individual segments are lost.
      return PlainText(rawValue) // flatten path into a single string
    }

    abstract fun join(other: List<ShellArgument>): RemotePath
    abstract fun isRooted(): Boolean
    abstract fun makeNew(vararg segments: ShellArgument): RemotePath

    operator fun div(other: RemotePath): RemotePath {
      return join(other)
    }

    operator fun div(other: String): RemotePath {
      return join(listOf(PlainText(other)))
    }

    operator fun div(other: ShellArgument): RemotePath {
      return join(listOf(other))
    }

    fun join(other: RemotePath): RemotePath {
      // The concrete path classes must match exactly; otherwise this throws IllegalStateException.
      check(other::class == this::class) { "Should not join different path classes" }
      return join(other.segments)
    }

    override fun toString(): String {
      return super.toString() + ", " + segmentsDump
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ShellArgument) return false
    // The runtime class must match, so PlainText("x") does not equal Substituted("x").
    if (this.javaClass != other.javaClass) return false

    return rawValue == other.rawValue
  }

  override fun hashCode(): Int {
    var result = rawValue.hashCode()
    // Mixing in the class hash keeps this consistent with equals.
    result = result xor javaClass.hashCode()
    return result
  }

  override fun toString(): String {
    return javaClass.simpleName + "(" + rawValue + ")"
  }
}
