// Stand-in for the IDE host: URI helpers
package com.intellij.util

import java.net.URI

/** The URI with its query replaced by [query]. */
fun URI.withQuery(query: String?): URI = URI(scheme, authority, path, query, fragment)
