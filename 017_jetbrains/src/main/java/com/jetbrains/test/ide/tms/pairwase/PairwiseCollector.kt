/*
 * Greedily packs parameter pairs into IntCase rows for pairwise coverage. addPair skips a pair
 * whose string key is already recorded; otherwise findPlaceFor either extends the best-scoring
 * existing case or opens a new one. existedPairs holds the keys of every covered pair and drives
 * estimate's scoring.
 */
package com.jetbrains.test.ide.tms.pairwase

class PairwiseCollector {
   private val existedPairs = mutableSetOf<String>()
   private val cases = mutableListOf<IntCase>()

   val collectedCases: List<IntCase>
      get() = cases

   internal fun addPair(pair: ParametersPair, threshold: Int): Boolean {
      // Returns true if the pair is already covered; returns false only when the best candidate
      // scores below threshold.
      if (pair.toString() in existedPairs) return true
      else {
         return findPlaceFor(pair, threshold)
      }
   }

   // Picks the best-scoring existing case that can take the pair, or starts a new case if none fits
   private fun findPlaceFor(pair: ParametersPair, threshold: Int): Boolean {
      val tc1 = cases.asSequence().filter {
         it.contains(pair.p1) && !it.has(pair.p2)
      }.map {
         it to estimate(it, pair.p2)
      }.maxByOrNull { it.second }
      // On a tie between groups the earlier group is kept, because later groups must score
      // strictly higher.
      var bestPoints = Integer.MIN_VALUE
      var suitableTestCase: IntCase? = null
      tc1?.let {
         bestPoints = it.second
         suitableTestCase = it.first
      }
      val tc2 = cases.asSequence().filter {
         !it.has(pair.p1) && it.contains(pair.p2)
      }.map {
         it to estimate(it, pair.p1)
      }.maxByOrNull { it.second }
      tc2?.let {
         if (it.second > bestPoints) {
            suitableTestCase = it.first
            bestPoints = it.second
         }
      }
      val tc3 = cases.asSequence().filter {
         !it.has(pair.p1) && !it.has(pair.p2)
      }.map {
         // Both parameters would be new to this case, so their scores are averaged with integer
         // division, e.g. 3 and 0 give 1.
         it to (estimate(it, pair.p1) + estimate(it, pair.p2)) / 2
      }.maxByOrNull { it.second }
      tc3?.let {
         if (it.second > bestPoints) {
            suitableTestCase = it.first
            bestPoints = it.second
         }
      }
      suitableTestCase?.also { tc ->
         if (bestPoints < threshold) return false
         if (!tc.has(pair.p1)) tc.add(pair.p1)
         if (!tc.has(pair.p2)) tc.add(pair.p2)
         // Marks every pair of distinct parameters in the grown case as covered, in both orders.
         tc.parameters.forEach { np1 ->
            tc.parameters.forEach { np2 ->
               if (np1.parameter != np2.parameter) {
                  existedPairs.add(ParametersPair.getPairString(np1, np2))
               }
            }
         }
      } ?: IntCase().also { tc ->
         tc.add(pair.p1)
         tc.add(pair.p2)
         cases.add(tc)
         existedPairs.add(pair.toString())
      }
      return true
   }

   // Number of new pairs that adding p to the case would cover, minus the pairs already covered
   private fun estimate(ic: IntCase, p: IntParameter): Int {
      return ic.parameters.asSequence().filter {
         ParametersPair.getPairString(it, p) !in existedPairs
      }.count() - ic.parameters.asSequence().filter {
         ParametersPair.getPairString(it, p) in existedPairs
      }.count()
   }
}
