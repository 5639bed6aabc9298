/*
 * Carries a fixed snapshot of editor display settings, four integer sizes and sixteen on/off
 * flags, as an immutable value that crosses the rd protocol. The companion marshaller is the entry
 * point. Its write hands off to the private instance write. Its read rebuilds an instance field by
 * field from the buffer and reattaches the protocol id with withId. The read and write sequences
 * must stay in lockstep, because the stream carries only values in position and no field names.
 * print renders every field for diagnostics, and deepClone builds a fresh instance from the same
 * values.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * All twenty properties are vals, so an instance never changes after construction; the rdid that
 * write emits is inherited and is not one of these constructor values.
 */
class BeIdeaEditorSettings (
    val additionalColumnsCount: Int,
    val additionalLinesCount: Int,
    val rightMargin: Int,
    val lineCursorWidth: Int,
    val isCaretRowShown: Boolean,
    val isFoldingOutlineShown: Boolean,
    val isIndentGuidesShown: Boolean,
    val isLineMarkerAreaShown: Boolean,
    val isLineNumbersShown: Boolean,
    val isUseSoftWraps: Boolean,
    val isWhitespacesShown: Boolean,
    val isPaintGutterBackground: Boolean,
    val isShowingSpecialChars: Boolean,
    val isOneLineMode: Boolean,
    val isRightMarginShown: Boolean,
    val isVirtualSpace: Boolean,
    val isWheelFontChangeEnabled: Boolean,
    val isAdditionalPageAtBottom: Boolean,
    val isHorizontalScrollBarVisible: Boolean,
    val isVerticalScrollBarVisible: Boolean
) : BeEditorSettings()
{
    //companion
    
    companion object : IMarshaller<BeIdeaEditorSettings> {
        /**
         * _type reports the concrete class this marshaller produces and returns from read.
         */
        override val _type: KClass<BeIdeaEditorSettings> = BeIdeaEditorSettings::class
        /**
         * The id is a fixed constant exposed by this marshaller; both ends of the protocol must
         * agree on it for this type.
         */
        @Suppress("UNCHECKED_CAST")
        override val id = RdId(4096308369878572509)
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIdeaEditorSettings)  {
            // The companion only forwards here, so field access stays inside the instance's
            // private write.
            value.write(ctx, buffer)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIdeaEditorSettings  {
            // The id is read first because write emits rdid before any field; skipping it would
            // shift every later read by one value.
            val _id = RdId.read(buffer)
            // Four Ints then sixteen Booleans follow, twenty values in all: the first read fills
            // additionalColumnsCount and the twentieth fills isVerticalScrollBarVisible, matching
            // the write order exactly.
            val additionalColumnsCount = buffer.readInt()
            val additionalLinesCount = buffer.readInt()
            val rightMargin = buffer.readInt()
            val lineCursorWidth = buffer.readInt()
            val isCaretRowShown = buffer.readBool()
            val isFoldingOutlineShown = buffer.readBool()
            val isIndentGuidesShown = buffer.readBool()
            val isLineMarkerAreaShown = buffer.readBool()
            val isLineNumbersShown = buffer.readBool()
            val isUseSoftWraps = buffer.readBool()
            val isWhitespacesShown = buffer.readBool()
            val isPaintGutterBackground = buffer.readBool()
            val isShowingSpecialChars = buffer.readBool()
            val isOneLineMode = buffer.readBool()
            val isRightMarginShown = buffer.readBool()
            val isVirtualSpace = buffer.readBool()
            val isWheelFontChangeEnabled = buffer.readBool()
            val isAdditionalPageAtBottom = buffer.readBool()
            val isHorizontalScrollBarVisible = buffer.readBool()
            val isVerticalScrollBarVisible = buffer.readBool()
            // Arguments follow constructor declaration order, and withId then attaches the id read
            // above so the rebuilt object keeps the sender's identity.
            return BeIdeaEditorSettings(additionalColumnsCount, additionalLinesCount, rightMargin, lineCursorWidth, isCaretRowShown, isFoldingOutlineShown, isIndentGuidesShown, isLineMarkerAreaShown, isLineNumbersShown, isUseSoftWraps, isWhitespacesShown, isPaintGutterBackground, isShowingSpecialChars, isOneLineMode, isRightMarginShown, isVirtualSpace, isWheelFontChangeEnabled, isAdditionalPageAtBottom, isHorizontalScrollBarVisible, isVerticalScrollBarVisible).withId(_id)
        }
        
        
    }
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Writing rdid first mirrors read, which calls RdId.read before touching any field.
        rdid.write(buffer)
        // Reordering, adding or removing any write below requires the identical change in read, or
        // each following value is decoded into the wrong property.
        buffer.writeInt(additionalColumnsCount)
        buffer.writeInt(additionalLinesCount)
        buffer.writeInt(rightMargin)
        buffer.writeInt(lineCursorWidth)
        // The Booleans begin after exactly four Ints; a reader expecting a fifth Int at this point
        // would misalign the rest of the record.
        buffer.writeBool(isCaretRowShown)
        buffer.writeBool(isFoldingOutlineShown)
        buffer.writeBool(isIndentGuidesShown)
        buffer.writeBool(isLineMarkerAreaShown)
        buffer.writeBool(isLineNumbersShown)
        buffer.writeBool(isUseSoftWraps)
        buffer.writeBool(isWhitespacesShown)
        buffer.writeBool(isPaintGutterBackground)
        buffer.writeBool(isShowingSpecialChars)
        buffer.writeBool(isOneLineMode)
        buffer.writeBool(isRightMarginShown)
        buffer.writeBool(isVirtualSpace)
        buffer.writeBool(isWheelFontChangeEnabled)
        buffer.writeBool(isAdditionalPageAtBottom)
        buffer.writeBool(isHorizontalScrollBarVisible)
        buffer.writeBool(isVerticalScrollBarVisible)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Output opens with the type name, puts one field per indented line, and closes with a
        // bare parenthesis so nested values line up under their owner.
        printer.println("BeIdeaEditorSettings (")
        printer.indent {
            // Inside indent the printer is the receiver, so print and println go to it, while each
            // value renders itself through the print extension.
            print("additionalColumnsCount = "); additionalColumnsCount.print(printer); println()
            print("additionalLinesCount = "); additionalLinesCount.print(printer); println()
            print("rightMargin = "); rightMargin.print(printer); println()
            print("lineCursorWidth = "); lineCursorWidth.print(printer); println()
            print("isCaretRowShown = "); isCaretRowShown.print(printer); println()
            print("isFoldingOutlineShown = "); isFoldingOutlineShown.print(printer); println()
            print("isIndentGuidesShown = "); isIndentGuidesShown.print(printer); println()
            print("isLineMarkerAreaShown = "); isLineMarkerAreaShown.print(printer); println()
            print("isLineNumbersShown = "); isLineNumbersShown.print(printer); println()
            print("isUseSoftWraps = "); isUseSoftWraps.print(printer); println()
            print("isWhitespacesShown = "); isWhitespacesShown.print(printer); println()
            print("isPaintGutterBackground = "); isPaintGutterBackground.print(printer); println()
            print("isShowingSpecialChars = "); isShowingSpecialChars.print(printer); println()
            print("isOneLineMode = "); isOneLineMode.print(printer); println()
            print("isRightMarginShown = "); isRightMarginShown.print(printer); println()
            print("isVirtualSpace = "); isVirtualSpace.print(printer); println()
            print("isWheelFontChangeEnabled = "); isWheelFontChangeEnabled.print(printer); println()
            print("isAdditionalPageAtBottom = "); isAdditionalPageAtBottom.print(printer); println()
            print("isHorizontalScrollBarVisible = "); isHorizontalScrollBarVisible.print(printer); println()
            print("isVerticalScrollBarVisible = "); isVerticalScrollBarVisible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeIdeaEditorSettings  {
        // The copy takes the same twenty Int and Boolean values, so nothing is shared by
        // reference. It is built without withId, so it does not carry this object's rdid.
        return BeIdeaEditorSettings(additionalColumnsCount, additionalLinesCount, rightMargin, lineCursorWidth, isCaretRowShown, isFoldingOutlineShown, isIndentGuidesShown, isLineMarkerAreaShown, isLineNumbersShown, isUseSoftWraps, isWhitespacesShown, isPaintGutterBackground, isShowingSpecialChars, isOneLineMode, isRightMarginShown, isVirtualSpace, isWheelFontChangeEnabled, isAdditionalPageAtBottom, isHorizontalScrollBarVisible, isVerticalScrollBarVisible)
    }
}
