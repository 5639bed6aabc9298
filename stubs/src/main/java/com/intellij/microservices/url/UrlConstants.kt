// Stand-in for the IDE host (the Microservices plug-in): URL constants.
package com.intellij.microservices.url

object UrlConstants {
  @JvmField
  val HTTP_SCHEMES: List<String> = listOf("http", "https")
}
