package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * A part of a notebook or a message that carries a "metadata" object.
 */
interface JupyterMetadataAware<T> {
  val keys: Set<String>

  fun getMetadata(key: String): T?

  fun setMetadata(key: String, value: T)

  fun removeMetadata(key: String)
}
