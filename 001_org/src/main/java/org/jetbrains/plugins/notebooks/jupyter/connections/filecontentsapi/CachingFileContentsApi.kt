package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

/**
 * A FileContentsApi that keeps models it has seen; callers drop them when the server's files change behind it.
 */
interface CachingFileContentsApi : FileContentsApi {
  fun invalidateAll()

  fun invalidateForPath(path: String, recursive: Boolean)
}
