// Stand-in for the IDE host: a frontend-owned file as its backend mirror describes it, and the mirror file system's path for it
package com.intellij.openapi.fileEditor.impl

import com.intellij.ide.ui.icons.IconId
import kotlinx.serialization.Serializable
import java.nio.charset.StandardCharsets
import java.util.Base64

@Serializable
data class FrontendOwnedBackendMirrorFileDescriptor(
  val namespace: String,
  val id: String,
  val presentableName: String,
  val iconId: IconId? = null,
)

/** <version>/<url-safe base64 namespace>/<url-safe base64 id>, the form the mirror file system parses; null for a blank namespace or id. */
fun FrontendOwnedBackendMirrorFileDescriptor.toFrontendOwnedBackendMirrorPathOrNull(): String? {
  if (namespace.isBlank() || id.isBlank()) return null
  val encoder = Base64.getUrlEncoder().withoutPadding()
  return "1/" + encoder.encodeToString(namespace.toByteArray(StandardCharsets.UTF_8)) + "/" + encoder.encodeToString(id.toByteArray(StandardCharsets.UTF_8))
}
