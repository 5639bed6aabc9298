// Stand-in for the IDE host: Optional helpers
package com.intellij.util.containers

import java.util.Optional

fun <T : Any> Optional<T>.orNull(): T? = orElse(null)
