/*
 * Builds a completion presentation with three appends: two from text and a flag, and one from a
 * ready CompletionPresentationPart. It checks that the parts' texts keep append order. It then
 * writes the model with the rd serializers into a byte buffer and reads it back from that buffer's
 * array, expecting an equal model.
 */
package com.jetbrains.rdserver

import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ide.model.CompletionPresentationPart
import com.jetbrains.rd.ide.model.EffectStyle
import com.jetbrains.rd.ide.model.FontStyle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CompletionItemTextBuilderTest {
  /** The parts of a completion item's text keep their order, are sent to the client and read back equal. */
  @Test
  fun presentationKeepsItsPartsInOrderAcrossTheWire() {
    val builder = CompletionItemTextBuilder()
    builder.append("print", false)
    builder.append(CompletionPresentationPart("(value)", false, EffectStyle.None, FontStyle.Regular))
    builder.append(" builtins", true)
    val model = builder.build()
    assertEquals(listOf("print", "(value)", " builtins"), model.parts.map { it.text })

    // Write and read share this one serialization context.
    val ctx = SerializationCtx(Serializers())
    val buffer = ByteArrayBuffer(16)
    CompletionPresentationModel.write(ctx, buffer, model)
    assertEquals(model, CompletionPresentationModel.read(ctx, ByteArrayBuffer(buffer.getArray())))
  }
}
