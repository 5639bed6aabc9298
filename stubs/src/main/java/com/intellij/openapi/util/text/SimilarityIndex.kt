// Stand-in for the IDE host: how alike two contents are, 0..MAX_SCORE.
package com.intellij.openapi.util.text

const val MAX_SCORE = 10000

/** Counts the bytes of the lines both contents hold, against the larger content. */
class SimilarityIndex(private val bytes: ByteArray) {
  private val lines: Map<String, Int> = lineSizes(bytes)

  fun score(other: SimilarityIndex): Int {
    val max = maxOf(bytes.size, other.bytes.size)
    if (max == 0) return MAX_SCORE
    var common = 0L
    for ((line, size) in lines) {
      val otherSize = other.lines[line] ?: continue
      common += minOf(size, otherSize)
    }
    return (common * MAX_SCORE / max).toInt()
  }

  private companion object {
    fun lineSizes(bytes: ByteArray): Map<String, Int> {
      val result = HashMap<String, Int>()
      var start = 0
      for (i in 0..bytes.size) {
        if (i == bytes.size || bytes[i] == '\n'.code.toByte()) {
          if (i > start || i < bytes.size) {
            val end = if (i < bytes.size) i + 1 else i
            val line = String(bytes, start, end - start, Charsets.ISO_8859_1)
            result[line] = (result[line] ?: 0) + line.length
          }
          start = i + 1
        }
      }
      return result
    }
  }
}
