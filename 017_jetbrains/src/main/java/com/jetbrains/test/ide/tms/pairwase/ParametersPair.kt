/*
 * Couples two numbered values, taking equality and hashing from a string that puts the lower
 * parameter index first, so a pair and its swap count as one set entry.
 */
package com.jetbrains.test.ide.tms.pairwase

internal class ParametersPair(val p1: IntParameter, val p2: IntParameter) {
  companion object {
    fun getPairString(p1: IntParameter, p2: IntParameter): String {
      return if (p1.parameter < p2.parameter) {
        p1.shortString() + ":" + p2.shortString()
      }
      else {
        p2.shortString() + ":" + p1.shortString()
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    return this.toString() == other.toString()
  }

  override fun hashCode(): Int {
    return this.toString().hashCode()
  }

  override fun toString(): String {
    return getPairString(p1, p2)
  }
}
