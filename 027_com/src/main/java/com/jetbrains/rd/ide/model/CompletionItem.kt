/*
 * Defines an immutable completion-list entry that travels over the rd protocol, with a companion
 * marshaller that reads and writes its eighteen fields in one fixed order. read and write must
 * mirror each other step by step. Each nullable field is preceded by a boolean presence flag, and
 * typeName may travel as an intern handle when the context holds a "Protocol" intern root. equals
 * and hashCode cover every field, and print writes an indented multi-line dump.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IInternRoot
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.impl.readInternId
import com.jetbrains.rd.framework.impl.writeInternId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Constructor defaults only shorten construction, since write still emits every field, defaulted
 * or not, so the wire layout is the same either way.
 */
@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName")
data class CompletionItem (
    val shortText: String,
    val displayName: CompletionPresentationModel?,
    val typeName: String?,
    val icon: IconModel?,
    val id: Int,
    val priority: Long = 0L,
    val itemType: CompletionItemType = CompletionItemType.Default,
    val scoringHints: List<ScoringHint>,
    val prefix: String? = null,
    val statsScore: Int,
    val asyncBehaviorAllowed: Boolean,
    val worthShowingInAutoPopup: Boolean,
    val filterMask: Int,
    val speculativeInsert: String? = null,
    val mayHaveCustomPreview: Boolean? = null,
    val shouldStopLookupInsertion: Boolean? = null,
    val isSeparator: Boolean? = null,
    val textToMatch: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CompletionItem> {
        override val _type: KClass<CompletionItem> = CompletionItem::class
        /**
         * Fixed identifier this marshaller exposes through IMarshaller for lookups by id, so
         * changing it changes how the type is identified.
         */
        override val id: com.jetbrains.rd.framework.RdId = com.jetbrains.rd.framework.RdId(4197631035009348610)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionItem  {
            // Fields are read in exactly the order write emits them, so reordering or adding a
            // field on one side only misaligns every later read.
            val shortText = buffer.readString()
            // A true presence flag means a nested model follows, and false means the value is
            // null, matching writeNullable on the write side.
            val displayName = if (buffer.readBoolean()) CompletionPresentationModel.read(ctx, buffer) else null
            val typeName = if (buffer.readBoolean()) {
                // With no intern root under "Protocol", both sides fall back to a plain string, so
                // the interning branch is skipped symmetrically.
                val subject = ctx.internRoots[ "Protocol" ] as IInternRoot<Any>?
                if (subject == null) buffer.readString() else {
                    val handle = buffer.readInternId()
                    // An invalid handle tells the reader that the writer could not intern the
                    // value and sent the raw string right after the handle.
                    if (handle.isValid) subject.unIntern<String>(handle) else { buffer.readString() }
                }
            } else null
            // The icon is read polymorphically through ctx.serializers, so the stream decides the
            // concrete IconModel subtype before the cast.
            val icon = if (buffer.readBoolean()) ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel else null
            val id = buffer.readInt()
            val priority = buffer.readLong()
            val itemType = buffer.readEnum<CompletionItemType>()
            // Each list element is read with readEnum, matching the writeEnum lambda write uses
            // for each element.
            val scoringHints = buffer.readList { buffer.readEnum<ScoringHint>() }
            val prefix = if (buffer.readBoolean()) buffer.readString() else null
            val statsScore = buffer.readInt()
            // Non-nullable Booleans are read bare, with no presence flag before them.
            val asyncBehaviorAllowed = buffer.readBool()
            val worthShowingInAutoPopup = buffer.readBool()
            val filterMask = buffer.readInt()
            val speculativeInsert = if (buffer.readBoolean()) buffer.readString() else null
            // Nullable Booleans take two booleans on the wire: null is a single false, and true is
            // a true flag followed by the value true.
            val mayHaveCustomPreview = if (buffer.readBoolean()) buffer.readBool() else null
            val shouldStopLookupInsertion = if (buffer.readBoolean()) buffer.readBool() else null
            val isSeparator = if (buffer.readBoolean()) buffer.readBool() else null
            val textToMatch = if (buffer.readBoolean()) buffer.readString() else null
            // Arguments are positional and follow the constructor's parameter order, so a
            // reordered parameter list would silently swap same-typed fields.
            return CompletionItem(shortText, displayName, typeName, icon, id, priority, itemType, scoringHints, prefix, statsScore, asyncBehaviorAllowed, worthShowingInAutoPopup, filterMask, speculativeInsert, mayHaveCustomPreview, shouldStopLookupInsertion, isSeparator, textToMatch)
        }
        
        @Suppress("UNCHECKED_CAST")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionItem)  {
            buffer.writeString(value.shortText)
            // writeNullable writes the presence flag and runs the lambda only for non-null values,
            // which is the pairing each readBoolean check in read expects.
            buffer.writeNullable(value.displayName) { v -> CompletionPresentationModel.write(ctx, buffer, v) }
            buffer.writeNullable(value.typeName) { v ->
                val subject = ctx.internRoots[ "Protocol" ] as IInternRoot<Any>?
                if (subject == null) buffer.writeString(v) else {
                    // The handle is written even when it is invalid, so the reader can detect that
                    // case and read the string that follows.
                    val handle = subject.intern(v)
                    buffer.writeInternId(handle)
                    if (!handle.isValid) buffer.writeString(v)
                }
            }
            // writePolymorphic records the runtime type of the icon so that readPolymorphic can
            // rebuild the same subtype.
            buffer.writeNullable(value.icon) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            buffer.writeInt(value.id)
            buffer.writeLong(value.priority)
            buffer.writeEnum(value.itemType)
            buffer.writeList(value.scoringHints) { v -> buffer.writeEnum(v) }
            buffer.writeNullable(value.prefix) { v -> buffer.writeString(v) }
            buffer.writeInt(value.statsScore)
            buffer.writeBool(value.asyncBehaviorAllowed)
            buffer.writeBool(value.worthShowingInAutoPopup)
            buffer.writeInt(value.filterMask)
            buffer.writeNullable(value.speculativeInsert) { v -> buffer.writeString(v) }
            buffer.writeNullable(value.mayHaveCustomPreview) { v -> buffer.writeBool(v) }
            buffer.writeNullable(value.shouldStopLookupInsertion) { v -> buffer.writeBool(v) }
            buffer.writeNullable(value.isSeparator) { v -> buffer.writeBool(v) }
            buffer.writeNullable(value.textToMatch) { v -> buffer.writeString(v) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact runtime classes makes an object of any other class unequal, even if its
        // field values match.
        if (other == null || other::class != this::class) return false
        
        // After the class check this cast cannot fail, and it smart-casts other for the field
        // comparisons below.
        other as CompletionItem
        
        if (shortText != other.shortText) return false
        if (displayName != other.displayName) return false
        if (typeName != other.typeName) return false
        if (icon != other.icon) return false
        if (id != other.id) return false
        if (priority != other.priority) return false
        if (itemType != other.itemType) return false
        // List equality compares elements in order, so the same hints in a different order make
        // two items unequal.
        if (scoringHints != other.scoringHints) return false
        if (prefix != other.prefix) return false
        if (statsScore != other.statsScore) return false
        if (asyncBehaviorAllowed != other.asyncBehaviorAllowed) return false
        if (worthShowingInAutoPopup != other.worthShowingInAutoPopup) return false
        if (filterMask != other.filterMask) return false
        if (speculativeInsert != other.speculativeInsert) return false
        if (mayHaveCustomPreview != other.mayHaveCustomPreview) return false
        if (shouldStopLookupInsertion != other.shouldStopLookupInsertion) return false
        if (isSeparator != other.isSeparator) return false
        if (textToMatch != other.textToMatch) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Standard 31-multiplier fold over the fields in declaration order. For two fields with
        // hashes 3 and 5 it gives (0*31+3)*31+5 = 98, and Int overflow simply wraps. Equal items
        // hash equally only while this uses no field that equals ignores.
        var __r = 0
        __r = __r*31 + shortText.hashCode()
        // A null field contributes 0, the same as a value whose hash is 0. That collision is
        // harmless because equals decides.
        __r = __r*31 + if (displayName != null) displayName.hashCode() else 0
        __r = __r*31 + if (typeName != null) typeName.hashCode() else 0
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + priority.hashCode()
        __r = __r*31 + itemType.hashCode()
        __r = __r*31 + scoringHints.hashCode()
        __r = __r*31 + if (prefix != null) prefix.hashCode() else 0
        __r = __r*31 + statsScore.hashCode()
        __r = __r*31 + asyncBehaviorAllowed.hashCode()
        __r = __r*31 + worthShowingInAutoPopup.hashCode()
        __r = __r*31 + filterMask.hashCode()
        __r = __r*31 + if (speculativeInsert != null) speculativeInsert.hashCode() else 0
        __r = __r*31 + if (mayHaveCustomPreview != null) mayHaveCustomPreview.hashCode() else 0
        __r = __r*31 + if (shouldStopLookupInsertion != null) shouldStopLookupInsertion.hashCode() else 0
        __r = __r*31 + if (isSeparator != null) isSeparator.hashCode() else 0
        __r = __r*31 + if (textToMatch != null) textToMatch.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the header line, then one "name = value" line per field inside an indented block.
        printer.println("CompletionItem (")
        // Inside the indent lambda, print and println resolve to the printer, and nullable fields
        // use the nullable print extension, so nulls print rather than throw.
        printer.indent { 
            print("shortText = "); shortText.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("typeName = "); typeName.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("id = "); id.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("itemType = "); itemType.print(printer); println()
            print("scoringHints = "); scoringHints.print(printer); println()
            print("prefix = "); prefix.print(printer); println()
            print("statsScore = "); statsScore.print(printer); println()
            print("asyncBehaviorAllowed = "); asyncBehaviorAllowed.print(printer); println()
            print("worthShowingInAutoPopup = "); worthShowingInAutoPopup.print(printer); println()
            print("filterMask = "); filterMask.print(printer); println()
            print("speculativeInsert = "); speculativeInsert.print(printer); println()
            print("mayHaveCustomPreview = "); mayHaveCustomPreview.print(printer); println()
            print("shouldStopLookupInsertion = "); shouldStopLookupInsertion.print(printer); println()
            print("isSeparator = "); isSeparator.print(printer); println()
            print("textToMatch = "); textToMatch.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, which leaves the caller to end the
        // line.
        printer.print(")")
    }
}
