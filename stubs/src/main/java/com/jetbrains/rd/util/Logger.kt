// Stand-in for the rd protocol library (rd-core): its logger, handing on to the IDE host's logger
package com.jetbrains.rd.util

class Logger(val category: String) {
  val log: com.intellij.openapi.diagnostic.Logger get() = com.intellij.openapi.diagnostic.Logger.getInstance(category)
}

inline fun <reified T : Any> getLogger(): Logger = Logger(T::class.java.name)

inline fun Logger.warn(message: () -> Any?) = log.warn(message().toString())
