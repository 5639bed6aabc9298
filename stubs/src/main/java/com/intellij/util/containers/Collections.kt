// Stand-in for the IDE host: Kotlin collection helpers.
package com.intellij.util.containers

fun <T> Collection<T>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()
