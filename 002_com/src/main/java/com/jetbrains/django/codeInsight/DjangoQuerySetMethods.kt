/*
 * Matches name exactly against each lowercased constant name: "get_or_create" finds GET_OR_CREATE,
 * while "GET" and null give null.
 */
package com.jetbrains.django.codeInsight

fun findQuerySetMethod(name: String?): DjangoQuerySetMethod? {
  if (name == null)
    return null

  return DjangoQuerySetMethod.values().find { it.name.toLowerCase() == name }
}
