package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Represents a request to open a file with optional focus.
 *
 * @property id The identifier of the request.
 * @property requestFocus Whether the request demands the focus.
 * @property selectAsCurrent Whether the request forces the tab to be the current one.
 * @property openMode The optional mode in which editor tab should open.
 * @property isSingletonEditorInWindow The flag for opened editor a 'singleton' in a window.
 * @property isPinned The flag for opened editor pinned state.
 * @property forceFocus Whether the request should force focus on the opened editor.
 */
data class OpenWithFocusRequest (
  val id: Int,
  val requestFocus: Boolean,
  val selectAsCurrent: Boolean,
  val openMode: OpenModeModel?,
  val isSingletonEditorInWindow: Boolean,
  val isPinned: Boolean,
  val forceFocus: Boolean,
)  : IPrintable {
  
  companion object : IMarshaller<OpenWithFocusRequest> {
    override val _type: KClass<OpenWithFocusRequest> = OpenWithFocusRequest::class

    /**
     * Fixed type identifier. Both peers must agree on it, or the request type will not be matched.
     */
    override val id: RdId get() = RdId(-1027662680820440678)

    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OpenWithFocusRequest  {
      // The fields carry no names in the buffer, so they must be read in exactly the order write
      // puts them. Adding, removing or reordering a field means changing read and write together
      // on both sides.
      val id = buffer.readInt()
      val requestFocus = buffer.readBool()
      val selectAsCurrent = buffer.readBool()
      // openMode is optional. A null written by writeNullable comes back as null here instead of
      // falling back to DEFAULT.
      val openMode = buffer.readNullable { buffer.readEnum<OpenModeModel>() }
      val isSingletonEditorInWindow = buffer.readBool()
      val isPinned = buffer.readBool()
      val forceFocus = buffer.readBool()
      return OpenWithFocusRequest(id, requestFocus, selectAsCurrent, openMode, isSingletonEditorInWindow, isPinned, forceFocus)
    }

    /**
     * This writes the same sequence that read consumes: id, three flags with openMode after the
     * second, then the remaining flags.
     */
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OpenWithFocusRequest)  {
      buffer.writeInt(value.id)
      buffer.writeBool(value.requestFocus)
      buffer.writeBool(value.selectAsCurrent)
      buffer.writeNullable(value.openMode) { buffer.writeEnum(it) }
      buffer.writeBool(value.isSingletonEditorInWindow)
      buffer.writeBool(value.isPinned)
      buffer.writeBool(value.forceFocus)
    }
    
    
  }
  /**
   * Prints one field per indented line inside "OpenWithFocusRequest ( … )", for readable logs.
   */
  override fun print(printer: PrettyPrinter)  {
    printer.println("OpenWithFocusRequest (")
    printer.indent {
      print("id = "); id.print(printer); println()
      print("requestFocus = "); requestFocus.print(printer); println()
      print("selectAsCurrent = "); selectAsCurrent.print(printer); println()
      print("openMode = "); openMode.print(printer); println()
      print("isSingletonEditorInWindow = "); isSingletonEditorInWindow.print(printer); println()
      print("isPinned = "); isPinned.print(printer); println()
      print("forceFocus = "); forceFocus.print(printer); println()
    }
    printer.print(")")
  }
}
