/*
 * Fake file type that claims only ProfilerSessionVirtualFileImpl instances and gives them the heap
 * snapshot icon and a fixed name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile
import icons.PythonProfilerIcons
import javax.swing.Icon

object ProfilerSessionFileType : FakeFileType() {

  override fun getIcon(): Icon? = PythonProfilerIcons.Open_PYHeapSnapshot

  override fun getName(): String = "Profiler Session"

  /**
   * Yields "Profiler Session Fake File Type".
   */
  override fun getDescription(): String = name + " Fake File Type"

  override fun isMyFileType(file: VirtualFile): Boolean = file is ProfilerSessionVirtualFileImpl
}
