/*
 * Serializable connection settings made of a service id and a URL; the derived id depends only on
 * the URL.
 */
package com.jetbrains.connections

import java.io.Serializable

interface ConnectionSettings : Serializable {

  val serviceId: String
  val url: String
  val id get() = ConnectionId(url)

  companion object {
    fun ConnectionSettings(serviceId: String, url: String): ConnectionSettings = object : ConnectionSettings {
      override val serviceId = serviceId
      override val url = url
    }
  }
}
