// Stand-in for the IDE host (the Microservices plug-in): how an HTTP endpoint shows (its URL, method and file).
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.ItemPresentation
import javax.swing.Icon

class HttpMethodPresentation(val url: String, val method: String?, private val location: String?, private val icon: Icon?) : ItemPresentation {
  override fun getPresentableText(): String = if (method == null) url else "$method $url"

  override fun getLocationString(): String? = location

  override fun getIcon(unused: Boolean): Icon? = icon
}
