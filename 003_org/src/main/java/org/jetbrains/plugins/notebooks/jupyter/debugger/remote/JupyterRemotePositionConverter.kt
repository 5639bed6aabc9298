/*
 * Maps debugger positions between Python's file-and-line form and files in the Jupyter remote file
 * system.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.XSourcePositionImpl
import com.jetbrains.python.debugger.PyLocalPositionConverter
import com.jetbrains.python.debugger.PySourcePosition
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem

class JupyterRemotePositionConverter : PyLocalPositionConverter() {
  /**
   * frameName is ignored; the result may be null when the path is not found in the remote file
   * system.
   */
  override fun convertFromPython(position: PySourcePosition, frameName: String?): XSourcePosition? {
    return XSourcePositionImpl.create(
      JupyterRemoteFileSystem.getInstance().findFileByPath(position.file),
      position.line
    )
  }

  override fun convertToPython(position: XSourcePosition): PySourcePosition {
    return PyLocalSourcePosition(position.file.path, position.line)
  }
}
