/*
 * Models one call signature for a parameter-info popup: its list of parameters and their
 * separator, plus the current argument index and the deprecated and disabled flags that it passes
 * to its base class. The companion marshaller writes the fields in a fixed order: the int index,
 * the two booleans, the parameter list and then the separator. read must consume them in that same
 * order. The separator travels as an interned id when the context has a "ParameterInfoInternScope"
 * root, and as a plain string otherwise. Equality, hashing and printing cover all five fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RawSignaturePresentationItem (
    val parameters: List<RawParameterPresentationItem>,
    val separator: String,
    currentArgumentIdx: Int,
    isDeprecated: Boolean,
    isDisabled: Boolean
) : SignatureItemModel(currentArgumentIdx, isDeprecated, isDisabled) {
    //companion
    
    companion object : IMarshaller<RawSignaturePresentationItem> {
        override val _type: KClass<RawSignaturePresentationItem> = RawSignaturePresentationItem::class
        /**
         * A fixed identifier, built anew on each access, that tags this type in serialized data;
         * both ends must use the same value.
         */
        override val id: RdId get() = RdId(-2384543702539047792)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RawSignaturePresentationItem  {
            // The inherited fields come first, before the parameters, matching the order in write;
            // reordering either side alone would misalign every later read.
            val currentArgumentIdx = buffer.readInt()
            val isDeprecated = buffer.readBool()
            val isDisabled = buffer.readBool()
            val parameters = buffer.readList { RawParameterPresentationItem.read(ctx, buffer) }
            // If there is no root for the key, a plain string was written. Otherwise an intern id
            // comes first: a valid id is looked up in the root, and an invalid one means the
            // string itself follows.
            val separator = run { val _key = "ParameterInfoInternScope"
                val _internRoot = ctx.internRoots[_key]
                if (_internRoot == null) buffer.readString()
                else {
                    val _id = buffer.readInternId()
                    if (_id.isValid) _internRoot.unIntern(_id) as String
                    else buffer.readString()
                }
            }
            // The constructor takes its arguments in a different order from the wire order, so the
            // names must be matched by hand here.
            return RawSignaturePresentationItem(parameters, separator, currentArgumentIdx, isDeprecated, isDisabled)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RawSignaturePresentationItem)  {
            buffer.writeInt(value.currentArgumentIdx)
            buffer.writeBool(value.isDeprecated)
            buffer.writeBool(value.isDisabled)
            buffer.writeList(value.parameters) { v -> RawParameterPresentationItem.write(ctx, buffer, v) }
            // This must use the same key as read. When intern returns an invalid id, the raw
            // string is written after it so the reader's fallback branch finds it.
            run { val _internRoot = ctx.internRoots["ParameterInfoInternScope"]
                if (_internRoot == null) buffer.writeString(value.separator)
                else {
                    val _id = _internRoot.intern(value.separator)
                    buffer.writeInternId(_id)
                    if (!_id.isValid) buffer.writeString(value.separator)
                }
            }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class comparison, so an instance of a subclass is never equal to an instance of
        // this class.
        if (other == null || other::class != this::class) return false
        
        other as RawSignaturePresentationItem
        
        if (parameters != other.parameters) return false
        if (separator != other.separator) return false
        if (currentArgumentIdx != other.currentArgumentIdx) return false
        if (isDeprecated != other.isDeprecated) return false
        if (isDisabled != other.isDisabled) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the field hashes in declaration order: with hashes a to e the result is
        // (((a*31+b)*31+c)*31+d)*31+e, with Int overflow wrapping silently.
        var __r = 0
        __r = __r*31 + parameters.hashCode()
        __r = __r*31 + separator.hashCode()
        __r = __r*31 + currentArgumentIdx.hashCode()
        __r = __r*31 + isDeprecated.hashCode()
        __r = __r*31 + isDisabled.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RawSignaturePresentationItem (")
        // Each field goes on its own indented line between the header and the closing parenthesis.
        printer.indent {
            print("parameters = "); parameters.print(printer); println()
            print("separator = "); separator.print(printer); println()
            print("currentArgumentIdx = "); currentArgumentIdx.print(printer); println()
            print("isDeprecated = "); isDeprecated.print(printer); println()
            print("isDisabled = "); isDisabled.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print with a single-line printer, so toString shows the same fields without line
     * breaks.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
