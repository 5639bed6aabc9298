/*
 * Describes one piece of web-rendered notebook output, either JavaScript lines or a JSON output
 * node, tied to a notebook interval pointer and an output index. Base equality compares the
 * interval ordinal each pointer currently resolves to plus the index. Each subclass also compares
 * its content, so equal instances can still carry different random uuids.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

sealed class JupyterWebOutputInfo(val pointer: NotebookIntervalPointer, val outputIndex: Int) {
  /**
   * JavaScript entries always use output index 0.
   */
  class JavaScript(val output: Array<String>, pointer: NotebookIntervalPointer) : JupyterWebOutputInfo(pointer, 0) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      if (!super.equals(other)) return false

      other as JavaScript

      // Arrays compared with == only match by identity, so content is compared element by element.
      return output.contentEquals(other.output)
    }

    override fun hashCode(): Int {
      var result = super.hashCode()
      result = 31 * result + output.contentHashCode()
      return result
    }
  }

  class Output(val output: ObjectNode, pointer: NotebookIntervalPointer, outputIndex: Int, val unsafeContentMarker: Boolean) :
    JupyterWebOutputInfo(pointer, outputIndex) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      if (!super.equals(other)) return false

      other as Output

      return output == other.output
    }

    override fun hashCode(): Int {
      var result = super.hashCode()
      result = 31 * result + output.hashCode()
      return result
    }
  }

  /**
   * Generated per instance and left out of equals and hashCode.
   */
  val uuid: UUID = UUID.randomUUID()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as JupyterWebOutputInfo

    // Actively use NotebookIntervalPointer: here, we can lose the "Equals/hashCode contract".
    val intervalIds = pointer.get()?.ordinal ?: return false
    // Once either pointer resolves to null, distinct instances are never equal.
    val otherIntervalIds = other.pointer.get()?.ordinal ?: return false

    if (intervalIds != otherIntervalIds) return false
    if (outputIndex != other.outputIndex) return false

    return true
  }

  override fun hashCode(): Int {
    var result = pointer.hashCode()
    result = 31 * result + outputIndex
    return result
  }
}
