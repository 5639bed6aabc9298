/*
 * Pairs each supported query-set method with an acceptsKeyword flag and the shape of its return
 * value.
 */
package com.jetbrains.django.codeInsight

enum class DjangoQuerySetMethod(val acceptsKeyword: Boolean, val returns: DjangoInstanceReturnType) {
  CREATE(true, DjangoInstanceReturnType.INSTANCE),
  GET_OR_CREATE(true, DjangoInstanceReturnType.TUPLE),
  UPDATE_OR_CREATE(true, DjangoInstanceReturnType.TUPLE),
  GET(false, DjangoInstanceReturnType.INSTANCE),
  LATEST(false, DjangoInstanceReturnType.INSTANCE)
}
