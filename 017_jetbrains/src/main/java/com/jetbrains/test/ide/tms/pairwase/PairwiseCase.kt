/*
 * Data holder for one case's typed parameter values; equality compares the whole list.
 */
package com.jetbrains.test.ide.tms.pairwase

data class PairwiseCase<T>(val values: List<PairwiseParameter<T>>) {
}
