/*
 * Builds combined test cases from named parameters and their value lists. Parameters and values
 * are renumbered as integers, every value pair across two parameters goes into a set, and pairs
 * are offered to a collector under a threshold lowered whenever a pass places none; collected
 * cases are mapped back to names and values.
 */
package com.jetbrains.test.ide.tms.pairwase

/**
 * Generates paired sequence of test cases from input parameters.
 */
class PairwiseGenerator<T> {

  fun generate(input: PairwiseParametersData<T>): List<PairwiseCase<T>> {
    val parametersMap = mutableMapOf<Int, String>()
    val valuesMap = mutableMapOf<Int, T>()

    var pn = 0
    var vn = 0
    val intList = mutableListOf<IntParameter>()

    val parameters = input.parameters
    // maxOf throws on an empty list, so at least one parameter is required.
    val maxValues = parameters.maxOf { it.values.size }
    val avgValues = parameters.sumOf { it.values.size } / parameters.size
    val minValues = parameters.minOf { it.values.size }

    // Larger parameters get lower indices, and value indices run on across parameters, so sizes 3
    // and 2 give values 0–2 and 3–4.
    parameters.sortedByDescending { it.values.size }.forEach { parameter ->
      parametersMap[pn] = parameter.name
      parameter.values.forEach { value ->
        valuesMap[vn] = value
        intList.add(IntParameter(pn, vn))
        vn++
      }
      pn++
    }

    val pairsToAdd = mutableSetOf<ParametersPair>()
    intList.forEach { p1 ->
      intList.forEach { p2 ->
        if (p1.parameter != p2.parameter) pairsToAdd.add(ParametersPair(p1, p2))
      }
    }

    // Example: value counts 4, 3 and 2 give an average of 3 and a spread of 2, so the threshold is
    // 1; it never starts below 1.
    var threshold = avgValues - (maxValues - minValues)
    if (threshold < 1) threshold = 1

    val collector = PairwiseCollector()
    while (pairsToAdd.isNotEmpty()) {
      val donePairs = mutableListOf<ParametersPair>()
      pairsToAdd.forEach { pair ->
        val isAdded = collector.addPair(pair, threshold)
        if (isAdded) donePairs.add(pair)
      }
      donePairs.forEach { pair -> pairsToAdd.remove(pair) }
      if (donePairs.isEmpty()) threshold--
    }

    return collector.collectedCases.map { digitalCase ->
      PairwiseCase(values = digitalCase.parameters.map { p ->
        PairwiseParameter(
          name = parametersMap[p.parameter]!!,
          value = valuesMap[p.value]!!
        )
      })
    }
  }
}
