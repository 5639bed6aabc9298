/*
 * Holds one generated test case as parameter-value assignments. The names set of parameter ids
 * allows each parameter at most one value, so add throws on a repeated id.
 */
package com.jetbrains.test.ide.tms.pairwase

class IntCase {

   private val params = mutableListOf<IntParameter>()
   private val names = mutableSetOf<Int>()

   val parameters: List<IntParameter>
      get() = params

   fun add(p: IntParameter) {
      if (names.contains(p.parameter)) throw java.lang.IllegalStateException("Can't redefine already existed parameter")
      params.add(p); names.add(p.parameter)
   }

   fun has(p: IntParameter): Boolean {
      return names.contains(p.parameter)
   }

   /**
    * Unlike has, this also requires the stored value to match.
    */
   fun contains(p: IntParameter): Boolean {
      return params.firstOrNull {
         p.parameter == it.parameter
      }?.let {
         it.value == p.value
      } ?: false
   }

   override fun toString(): String {
      return params.joinToString { "${it.parameter}: ${it.value}" }
   }
}
