/*
 * Presents one Python thread reported by the remote debugger as a stack the IDE can show. Each
 * PyStackFrameInfo becomes a JupyterRemotePyStackFrame. Its position is resolved through
 * JupyterRemotePositionConverter against the remote file system, and it is wrapped as an editor
 * position when found. No frames are produced while the frame accessor has no project.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyStackFrameInfo
import com.jetbrains.python.debugger.PyThreadInfo
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterEditorSourcePosition

class JupyterRemoteExecutionStack(
  private val frameAccessor: PyFrameAccessor,
  private val threadInfo: PyThreadInfo
) : XExecutionStack(threadInfo.name) {
  override fun getTopFrame(): XStackFrame? {
    // Null when the thread has no frames or an empty list; the top frame is the first entry.
    val frameInfo = threadInfo.frames?.firstOrNull() as PyStackFrameInfo? ?: return null
    val project = frameAccessor.project ?: return null
    return JupyterRemotePyStackFrame(
      project,
      frameAccessor,
      frameInfo,
      JupyterRemotePositionConverter().convertFromPython(frameInfo.position, frameInfo.name)
        ?.let { JupyterEditorSourcePosition(it) })
  }

  /**
   * Builds every frame of the thread in its reported order, and true marks the list as complete.
   */
  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    val project = frameAccessor.project ?: return
    val result = mutableListOf<XStackFrame>()

    threadInfo.frames?.forEach { frameInfo ->
      result.add(
        JupyterRemotePyStackFrame(
          project,
          frameAccessor, frameInfo,
          JupyterRemotePositionConverter().convertFromPython(frameInfo.position, frameInfo.name)
            ?.let { JupyterEditorSourcePosition(it) })
      )
    }

    container.addStackFrames(result, true)
  }
}
