package com.jetbrains.intellij.datalore.config

data class DataloreEndpoint(var name: String, var url: String, var port: Int) {
  // Last non-empty segment of the URL split by '/'
  fun getDomain(): String = url.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()[url.split("/").dropLastWhile { it.isEmpty() }.toTypedArray().size - 1]

  /**
   * Only the alias is returned, so the URL and port are left out of the text.
   */
  override fun toString(): String = name
}
