// Stand-in for the IDE host's JVM actions: builders of annotation requests.
@file:JvmName("AnnotationRequestsKt")

package com.intellij.lang.jvm.actions

fun annotationRequest(fqn: String, vararg parameters: AnnotationAttributeRequest): AnnotationRequest = object : AnnotationRequest {
  override fun getQualifiedName(): String = fqn
  override fun getAttributes(): List<AnnotationAttributeRequest> = parameters.toList()
}

/**
 * The value appears only in toString; the platform's request carries it as data.
 */
fun stringAttribute(name: String, value: String): AnnotationAttributeRequest = object : AnnotationAttributeRequest {
  override fun getName(): String = name
  override fun toString(): String = "$name = \"$value\""
}
