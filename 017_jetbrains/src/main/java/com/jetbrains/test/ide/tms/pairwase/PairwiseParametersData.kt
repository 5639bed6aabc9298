/*
 * Full generator input: every parameter whose values are paired with the others.
 */
package com.jetbrains.test.ide.tms.pairwase

data class PairwiseParametersData<T>(
  val parameters: List<PairwiseParameterValues<T>>
)
