/*
 * A named parameter with every candidate value the generator may pick.
 */
package com.jetbrains.test.ide.tms.pairwase

data class PairwiseParameterValues<T>(
  val name: String,
  val values: List<T>
)
