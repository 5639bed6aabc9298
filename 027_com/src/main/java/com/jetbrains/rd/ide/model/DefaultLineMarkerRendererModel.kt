/*
 * Describes a line-marker renderer and carries it across the protocol as an immutable value: an
 * optional text-attributes key, a thickness, a deepness and the renderer id held by the base
 * class. The companion marshaller and the private write method use one field order: renderer id,
 * then a presence flag with the key, then thickness, then deepness. When the context has a
 * "Protocol" intern root, both the string and the key go through it, and otherwise the full value
 * is written, so reader and writer must see the same root. equals, hashCode and print all use the
 * same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DefaultLineMarkerRendererModel (
    val rendererTextAttributesKey: com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel?,
    val thickness: Int,
    val deepness: Int,
    rendererId: String
) : LineMarkerRendererModel(rendererId) {
    //companion
    
    companion object : IMarshaller<DefaultLineMarkerRendererModel> {
        override val _type: KClass<DefaultLineMarkerRendererModel> = DefaultLineMarkerRendererModel::class
        override val id: RdId get() = RdId(-4933301032281730326)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DefaultLineMarkerRendererModel  {
            // With an intern root, an intern id is read first. A valid id resolves the value from
            // the root. An invalid one makes the let yield null, so the elvis reads the inline
            // string that the writer placed after that id.
            val rendererId = buffer.run {
            (ctx.internRoots["Protocol"]?.let { root-> run {
            val internId = readInternId()
            if (internId.isValid) return@let root.unIntern<String>(internId)
            else null
            } }
            ?: run { readString() })}
            // A false presence flag yields null, and nothing more is read for the key.
            val rendererTextAttributesKey  = if (buffer.readBoolean()) buffer.run {
            (ctx.internRoots["Protocol"]?.let { root-> run {
            val internId = readInternId()
            if (internId.isValid) return@let root.unIntern<TextAttributesKeyModel>(internId)
            else null
            } }
            ?: run { ctx.serializers.readPolymorphic(ctx, buffer, com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel) })} else null
            val thickness = buffer.readInt()
            val deepness = buffer.readInt()
            return DefaultLineMarkerRendererModel(rendererTextAttributesKey, thickness, deepness, rendererId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DefaultLineMarkerRendererModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.run {
        // The intern id is written whenever a root exists. A valid id ends the block, and an
        // invalid one is followed by the full string, which is what read expects.
        ctx.internRoots["Protocol"]?.let { root-> root.intern(rendererId).also { writeInternId(it); if (it.isValid) return@run } }
        writeString(rendererId)}
        buffer.writeNullable(rendererTextAttributesKey) {_value ->
        buffer.run {
        ctx.internRoots["Protocol"]?.let { root-> root.intern(_value).also { writeInternId(it); if (it.isValid) return@run } }
        ctx.serializers.writePolymorphic(ctx, buffer, _value)}}
        buffer.writeInt(thickness)
        buffer.writeInt(deepness)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact runtime classes are compared, so an instance of a subclass is never equal to an
        // instance of this class.
        if (other?.javaClass != javaClass) return false
        
        other as DefaultLineMarkerRendererModel
        if (rendererTextAttributesKey != other.rendererTextAttributesKey) return false
        if (thickness != other.thickness) return false
        if (deepness != other.deepness) return false
        if (rendererId != other.rendererId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + if (rendererTextAttributesKey != null) rendererTextAttributesKey.hashCode() else 0
        __r = __r*31 + thickness.hashCode()
        __r = __r*31 + deepness.hashCode()
        // Example: a null key, thickness 2 and deepness 1 give 0, then 2, then 63, and finally
        // 1953 plus the hash of the id.
        __r = __r*31 + rendererId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DefaultLineMarkerRendererModel (")
        printer.indent {
            print("rendererTextAttributesKey = "); rendererTextAttributesKey.print(printer); println()
            print("thickness = "); thickness.print(printer); println()
            print("deepness = "); deepness.print(printer); println()
            print("rendererId = "); rendererId.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
