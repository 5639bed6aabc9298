/*
 * Wraps another FileContentsApi and caches content-less node models by normalized path for one
 * minute after each write. Reads without content are answered from the cache when possible; reads
 * with content always go to the wrapped API, and a stripped copy of the result is stored. Mutating
 * calls go to the wrapped API first and only then update or invalidate cache entries, so a call
 * that throws leaves the cache untouched. Callers can also drop entries explicitly, for one path
 * or for a whole subtree.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import java.util.concurrent.TimeUnit

class TreeCachingFileContentsApi(private val forward: FileContentsApi) : CachingFileContentsApi {
  /**
   * Keys come from normalizePath, and values never carry content; the writer and createDirectory
   * enforce this with check().
   */
  private val directoryContents: Cache<String, ContentsApiModel> = CacheBuilder.newBuilder()
    .expireAfterWrite(1, TimeUnit.MINUTES)
    .build()

  override fun getFileNode(path: String, content: Boolean): ContentsApiModel {
    val normalizedPath = normalizePath(path)

    // Cached models carry no content, so they only serve requests without content
    if (!content) {
      val cachedModel = directoryContents.getIfPresent(normalizedPath)
      if (cachedModel != null) {
        if (LOG.isDebugEnabled) {
          LOG.debug("Returning the cached model from getFileNode(\"$normalizedPath\").")
        }
        return cachedModel
      }
    }

    // The wrapped API gets the caller's original path, while the cache key is the normalized one.
    val model = forward.getFileNode(path, content)
    val modelCache = if (content) {
      // Directories keep every field except content, but a file is rebuilt with only its name
      // carried over.
      when (model) {
        is DirectoryModel -> model.copy(content = null)
        is FileModel -> FileModel(name = model.name, content = null)
      }
    }
    else {
      model
    }

    directoryContents.put(normalizedPath, modelCache)
    if (LOG.isDebugEnabled) {
      LOG.debug("Caching a model from getFileNode(\"$normalizedPath\").")
    }
    // The caller still receives the full model with content; only the stripped copy is cached.
    return model
  }

  override fun fileWriter(path: String): FileWriterOutputStream {
    val stream = forward.fileWriter(path)
    val normalizedPath = normalizePath(path)
    // Every write, flush and close refreshes the entry from the wrapped stream's model, so the
    // cache tracks the latest state the stream reports.
    return object : FileWriterOutputStream() {
      override val model: FileModel? get() = stream.model

      override fun write(b: Int) {
        stream.write(b)
        updateCache()
      }

      override fun write(b: ByteArray, off: Int, len: Int) {
        stream.write(b, off, len)
        updateCache()
      }

      override fun flush() {
        stream.flush()
        updateCache()
      }

      override fun close() {
        stream.close()
        updateCache()
      }

      private fun updateCache() {
        val fileModel = model
        if (fileModel != null) {
          // Throws IllegalStateException if the stream ever reports a model that carries content.
          check(fileModel.content == null)
          directoryContents.put(normalizedPath, fileModel)
          if (LOG.isDebugEnabled) {
            LOG.debug("Caching a model from fileWriter(\"$normalizedPath\").")
          }
        }
        else {
          if (LOG.isDebugEnabled) {
            LOG.debug("Invalidating the cached model from fileWriter(\"$normalizedPath\").")
          }
          // A null model means the stream has no known state yet, so any earlier entry is dropped
          // instead of being served stale.
          directoryContents.invalidate(normalizedPath)
        }
      }
    }
  }

  override fun createDirectory(path: String): DirectoryModel {
    val model = forward.createDirectory(path)
    check(model.content == null)
    val normalizedPath = normalizePath(path)
    if (LOG.isDebugEnabled) {
      LOG.debug("Caching a model from createDirectory(\"$normalizedPath\").")
    }
    directoryContents.put(normalizedPath, model)
    return model
  }

  override fun delete(path: String) {
    forward.delete(path)
    val normalizedPath = normalizePath(path)
    // Only the exact path is dropped; entries below a deleted directory remain until they expire
    // or invalidateForPath is called.
    directoryContents.invalidate(normalizedPath)
  }

  override fun rename(oldPath: String, newPath: String): ContentsApiModel {
    val model = forward.rename(oldPath, newPath)
    val normalizedOldPath = normalizePath(oldPath)
    // Entries below the old path are not touched; only the old key is dropped and the returned
    // model is stored under the new key.
    directoryContents.invalidate(normalizedOldPath)
    val normalizedNewPath = normalizePath(newPath)
    if (LOG.isDebugEnabled) {
      LOG.debug("Invalidating the cached model and caching a new model from rename(\"$normalizedOldPath\", \"$normalizedNewPath\").")
    }
    directoryContents.put(normalizedNewPath, model)
    return model
  }

  override fun invalidateAll() {
    LOG.debug("Invalidating all cached models by invalidateAll().")
    directoryContents.invalidateAll()
  }

  override fun invalidateForPath(path: String, recursive: Boolean) {
    val normalizedPath = normalizePath(path)
    if (!recursive) {
      if (LOG.isDebugEnabled) {
        LOG.debug("Invalidating the cached model for \"$path\"")
      }
      directoryContents.invalidate(normalizedPath)
    }
    else if (normalizedPath.isEmpty()) {
      LOG.debug("Invalidating all cached models by invalidateAll(\"\", recursive=true).")
      invalidateAll()
    }
    else {
      // For "a/b" this keeps "a/b" and "a/b/c" but not "a/bc"; the keys are copied into a list
      // before invalidateAll uses them.
      val keys = directoryContents.asMap().keys
        .filter { key ->
          key.startsWith(normalizedPath) && (key.length == normalizedPath.length || key[normalizedPath.length] == '/')
        }
      if (LOG.isDebugEnabled) {
        LOG.debug("Invalidating ${keys.size} cached models for \"$path\", recursively.")
      }
      directoryContents.invalidateAll(keys)
    }
  }

  private fun normalizePath(value: String): String {
    val result = value.trim('/')
    // Trimming comes first, then collapsing: "/a//b///c/" becomes "a//b///c" and then "a/b/c".
    return if (result.contains("//")) {
      result.replace(Regex("//+"), "/")
    }
    else {
      result
    }
  }
}
