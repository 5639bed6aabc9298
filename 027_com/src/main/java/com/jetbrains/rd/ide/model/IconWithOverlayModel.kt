/*
 * Carries an icon built from two other icons, one drawn over the other, across the rd protocol.
 * The companion marshaller reads the two icons in the same order the private write emits them:
 * main first, then overlay. Each goes through the polymorphic serializers, so any IconModel
 * subclass can fill either slot. Equality, hashing and printing all work on the same two fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * An icon made of a [mainIcon] with an [overlayIcon] drawn on top of it.
 */
class IconWithOverlayModel (
    val mainIcon: IconModel,
    val overlayIcon: IconModel
 )  : IconModel()
{
    //companion
    
    companion object : IMarshaller<IconWithOverlayModel> {
        override val _type: KClass<IconWithOverlayModel> = IconWithOverlayModel::class
        override val id: RdId get() = RdId(-8092454331451449365)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): IconWithOverlayModel  {
            // Order matters here: the private write puts mainIcon first, so reading overlayIcon
            // first would swap the two icons.
            val mainIcon = ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel
            val overlayIcon = ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel
            return IconWithOverlayModel(mainIcon, overlayIcon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: IconWithOverlayModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        if (mainIcon != (other as IconWithOverlayModel).mainIcon) return false
        if (overlayIcon != (other as IconWithOverlayModel).overlayIcon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: mainIcon hash 5 and overlayIcon hash 7 give (0*31+5)*31+7 = 162, while swapping
        // the icons gives 7*31+5 = 222. The order of the fields therefore affects the hash.
        __r = __r*31 + mainIcon.hashCode()
        __r = __r*31 + overlayIcon.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("IconWithOverlayModel (")
        printer.indent {
            print("mainIcon = "); mainIcon.print(printer); println()
            print("overlayIcon = "); overlayIcon.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String {
        // singleLine keeps the nested icon printouts on one line for toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
    //custom serializers
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        ctx.serializers.writePolymorphic(ctx, buffer, mainIcon)
        ctx.serializers.writePolymorphic(ctx, buffer, overlayIcon)
    }
}
