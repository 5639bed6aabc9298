/*
 * Models a popup item made of an optional icon and a rich-text title. It is encoded as its id,
 * then a nullable polymorphic icon, then the title. The companion's read decodes these in exactly
 * the order the private write emits them, so a change to either must be mirrored in the other.
 * deepClone builds a new instance that shares the same icon and title objects.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdPresentableItemViewModel (
    val icon: IconModel?,
    val title: RichTextModel
) : ProtoViewModel() {
    //companion
    
    companion object : IMarshaller<RdPresentableItemViewModel> {
        override val _type: KClass<RdPresentableItemViewModel> = RdPresentableItemViewModel::class
        
        @Suppress("UNCHECKED_CAST")
        override val id: RdId get() = RdId(-6172704624806100511)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPresentableItemViewModel  {
            val _id = RdId.read(buffer)
            // A presence flag comes first. When the flag is set, the icon is decoded through the
            // context's serializer registry, which picks the concrete IconModel subtype written in
            // the stream.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val title = RichTextModel.read(ctx, buffer)
            // withId restores the identity read first and returns the base type, hence the cast.
            return RdPresentableItemViewModel(icon, title).withId(_id) as RdPresentableItemViewModel
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPresentableItemViewModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // Written first so that read can take the id back before the fields.
        rdid.write(buffer)
        // writePolymorphic records the icon's concrete type with it, which readPolymorphic needs
        // on the other side. A null icon writes only the absent flag.
        buffer.writeNullable(icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        RichTextModel.write(ctx, buffer, title)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPresentableItemViewModel (")
        printer.indent {
            print("icon = "); icon.print(printer); println()
            print("title = "); title.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdPresentableItemViewModel   {
        // The new instance gets the same icon and title references rather than copies, and no rdid
        // is assigned to it.
        return RdPresentableItemViewModel(
            icon,
            title
        )
    }
}
