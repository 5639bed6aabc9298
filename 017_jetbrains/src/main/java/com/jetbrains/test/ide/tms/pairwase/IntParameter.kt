/*
 * Pairs a parameter id with one chosen value, printed as parameter-value. Equality and hashing use
 * both fields, so one id with two different values gives unequal objects.
 */
package com.jetbrains.test.ide.tms.pairwase

class IntParameter(val parameter: Int, val value: Int) {

   fun shortString(): String {
      return "$parameter-$value"
   }

   override fun toString(): String = shortString()

   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as IntParameter

      if (parameter != other.parameter) return false
      if (value != other.value) return false

      return true
   }

   override fun hashCode(): Int {
      var result = parameter
      result = 31 * result + value
      return result
   }

}
