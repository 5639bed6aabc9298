/*
 * Carries an editor version made of a caret model counter and two 64-bit hashes. Its marshaller
 * reads and writes those three values in declaration order. Equality, hashCode and print all cover
 * the same three fields, so two versions match only when every value matches.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdEditorVersion(
  val caretModelVersion: Int,
  val documentHash: Long,
  val hash: Long
) : RdAbstractEditorVersion() {
  /**
   * Writes one Int followed by two Longs; the companion's read takes them back in this same order,
   * so adding or moving a field needs both methods changed together.
   */
  private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    buffer.writeInt(caretModelVersion)
    buffer.writeLong(documentHash)
    buffer.writeLong(hash)
  }

  companion object: IMarshaller<RdEditorVersion> {
    override val _type: KClass<RdEditorVersion> = RdEditorVersion::class

    override val id: RdId get() = RdId(5152193053274407174L)

    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdEditorVersion {
      val caretModelVersion = buffer.readInt()
      val documentHash = buffer.readLong()
      val hash = buffer.readLong()
      // Values go straight into the constructor with no checks, so any Int or Long range read from
      // the buffer is accepted.
      return RdEditorVersion(caretModelVersion, documentHash, hash)
    }

    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdEditorVersion) {
      value.write(ctx, buffer)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || other::class != this::class) return false

    other as RdEditorVersion

    if (caretModelVersion != other.caretModelVersion) return false
    if (documentHash != other.documentHash) return false
    if (hash != other.hash) return false

    return true
  }

  /**
   * Long.hashCode folds the high 32 bits into the low ones. With caretModelVersion = 1,
   * documentHash = 2 and hash = 3 the result is (1*31 + 2)*31 + 3 = 1026.
   */
  override fun hashCode(): Int {
    var __r = 0
    __r = __r * 31 + caretModelVersion.hashCode()
    __r = __r * 31 + documentHash.hashCode()
    __r = __r * 31 + hash.hashCode()
    return __r
  }

  override fun print(printer: PrettyPrinter) {
    printer.println("RdEditorVersion (")
    printer.indent {
      print("caretModelVersion = "); caretModelVersion.print(printer); println()
      print("documentHash = "); documentHash.print(printer); println()
      print("hash = "); hash.print(printer); println()
    }
    printer.print(")")
  }

  override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
