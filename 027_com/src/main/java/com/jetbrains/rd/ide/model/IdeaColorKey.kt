/*
 * Describes a named color key, with an optional default color and an optional fallback key, and
 * moves it over the rd protocol. Reading and writing go field by field in a fixed order:
 * externalName, then defaultColor, then fallback, with each nullable field preceded by a presence
 * flag. The fallback is sent by intern id when the context has a "Protocol" intern root, and in
 * full otherwise. Read must follow the same branches as write, so both sides need the same intern
 * roots.
 */
package com.jetbrains.rd.ide.model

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

/**
 * Only fallback is declared here. externalName and defaultColor go to the ColorKeyModel
 * constructor, and the rest of the class reads them from there.
 */
class IdeaColorKey (
    val fallback: ColorKeyModel?,
    externalName: String,
    defaultColor: AbstractColor?
)  : ColorKeyModel(externalName, defaultColor)
{
    //companion
    
    companion object : IMarshaller<IdeaColorKey> {
        override val _type: KClass<IdeaColorKey> = IdeaColorKey::class
        override val id: RdId get() = RdId(-1541614462266629178)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IdeaColorKey  {
            val externalName = buffer.readString()
            // This boolean is the flag that writeNullable puts before defaultColor. False means
            // null, and nothing more follows for this field.
            val defaultColor = if (buffer.readBoolean()) (ctx.serializers.readPolymorphic(ctx, buffer, AbstractColor.Companion) as AbstractColor?) else null
            val fallback = if (buffer.readBoolean()) {
                // the fallback key is interned in the "Protocol" root when one is present
                val pctx = ctx.internRoots["Protocol"]
                if (pctx == null) {
                    ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel.Companion) as ColorKeyModel?
                } else {
                    val internId = buffer.readInternId()
                    // An invalid intern id means the writer could not intern the key, so the full
                    // polymorphic value follows the id in the buffer.
                    if (internId.isValid) pctx.unIntern<ColorKeyModel>(internId) else ctx.serializers.readPolymorphic(ctx, buffer, ColorKeyModel.Companion) as ColorKeyModel?
                }
            } else null
            return IdeaColorKey(fallback, externalName, defaultColor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IdeaColorKey)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        if (externalName != (other as IdeaColorKey).externalName) return false
        if (defaultColor != (other as IdeaColorKey).defaultColor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + externalName.hashCode()
        // A null defaultColor adds 0, so for an externalName hash h the result is 31*h.
        __r = __r*31 + if (defaultColor!=null) defaultColor.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IdeaColorKey (")
        printer.indent {
            print("fallback = "); fallback.print(printer); println()
            print("externalName = "); externalName.print(printer); println()
            print("defaultColor = "); defaultColor.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    //custom serializers
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(externalName)
        buffer.writeNullable(defaultColor) {
            ctx.serializers.writePolymorphic(ctx, buffer, it)
        }
        buffer.writeNullable(fallback) {
            val pctx = ctx.internRoots["Protocol"]
            if (pctx == null)
                ctx.serializers.writePolymorphic(ctx, buffer, it)
            else {
                // If interning yields a valid id, only the id is written. Otherwise the id is
                // followed by the whole key, which matches the read branch in the companion.
                val __r = pctx.intern(it)
                buffer.writeInternId(__r)
                if (!__r.isValid) {
                    ctx.serializers.writePolymorphic(ctx, buffer, it)
                }
            }
        }
    }
}
