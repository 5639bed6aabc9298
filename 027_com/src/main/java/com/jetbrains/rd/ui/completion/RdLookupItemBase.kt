/*
 * Wraps a protocol CompletionItem as an IntelliJ lookup element. The item's short text is both the
 * lookup string and the shown text, and matching uses either textToMatch or the dotted short text
 * split at its first dot. Fast rendering sets the text and the optional type; the expensive
 * renderer repeats that, then applies the presentation model and the item's icon. displayName and
 * typeName start from the item but can be reassigned, and rendering reads their current values.
 */
package com.jetbrains.rd.ui.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.ide.model.CompletionItem
import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ui.icons.fromModel
import java.util.Collections

/**
 * Helper base-class for providing a completion lookup item.
 */
open class RdLookupItemBase(val completionItem: CompletionItem): LookupElement() {

    /**
     * Mutable, and applied only by the expensive renderer, and only when it is non-null.
     */
    var displayName: CompletionPresentationModel? = completionItem.displayName
    var typeName: String? = completionItem.typeName

    override fun getLookupString(): String = completionItem.shortText

    override fun getAllLookupStrings(): MutableSet<String> {
        val matchText = completionItem.textToMatch
        // When textToMatch is set, it is the only string matched, and shortText is left out.
        if (matchText != null) return Collections.singleton(matchText)
        else {
            if (!completionItem.shortText.contains('.')) return super.getAllLookupStrings()
            // substringAfter cuts at the first dot. For example, "Foo.bar" gives {"Foo.bar",
            // "bar"} and "a.b.c" gives {"a.b.c", "b.c"}.
            val shortAfterDot = completionItem.shortText.substringAfter('.')
            return ContainerUtil.newHashSet(completionItem.shortText, shortAfterDot)
        }
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = completionItem.shortText
        typeName?.let {
            presentation.setTypeText(it)
        }
    }

    override fun getExpensiveRenderer(): LookupElementRenderer<out LookupElement>? =
        object : LookupElementRenderer<RdLookupItemBase>() {
            override fun renderElement(element: RdLookupItemBase, presentation: LookupElementPresentation) {
                // Text and type come from the enclosing item, the icon from the element passed in;
                // the model is applied after the text is set.
                this@RdLookupItemBase.renderElement(presentation)
                displayName?.let { renderCompletionItemByModel(it, presentation) }
                element.completionItem.icon?.let {
                    presentation.icon = fromModel(it)
                }
            }
        }
}
