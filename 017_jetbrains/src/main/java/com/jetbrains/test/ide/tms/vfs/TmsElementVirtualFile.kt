/*
 * Base for virtual files backed by a TMS element that the data storage locates by path. The name
 * comes from the element title and the path comes from the stored TMS path. Validity, refresh and
 * equality all go through that path, while refresh replaces the held element with whatever the
 * storage now returns.
 */
package com.jetbrains.test.ide.tms.vfs

import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

abstract class TmsElementVirtualFile<T : IdentifiableTestSpecificationElement>(element: T, tmsFileSystemPath: TmsFileSystemPath, val relatedConnection: TmsConnectionDescriptor, val tmsDataStorage: TmsDataStorage) : TmsVirtualFile(tmsFileSystemPath) {
  var element: T = element
    private set
  private val isPresentedInDataStorageFlag = true

  final override fun getName(): String = element.title
  final override fun getPath(): String = tmsFileSystemPath.toString()
  protected open fun isPresentedInDataStorage() = isPresentedInDataStorageFlag
  /**
   * With the flag left true, a file stays valid only while the storage still resolves its path. A
   * subclass that returns false is always valid.
   */
  final override fun isValid(): Boolean = !isPresentedInDataStorage() || tmsDataStorage.findTestSpecificationElementByPath(tmsFileSystemPath) != null

  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    element = tmsDataStorage.findTestSpecificationElementByPath(tmsFileSystemPath) as T
    postRunnable?.run()
  }

  /**
   * Two files are equal only if they are the same class and have equal paths. The element is
   * ignored here, although hashCode also uses it.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != this.javaClass) return false
    return when (other) {
      is TmsElementVirtualFile<*> -> this.tmsFileSystemPath == other.tmsFileSystemPath
      else -> false
    }
  }

  override fun hashCode() = element.hashCode() * 31 + tmsFileSystemPath.hashCode()
}
