/*
 * Extension functions over the Be UI model tree that find controls by id, flatten their text and
 * visit every nested control. The walk is done in one of two ways. descendants() makes a single
 * lazy pre-order pass that the id lookup, text and type queries build on. applyToLiveDescendants
 * subscribes to each container's reactive properties and lists instead, so the action reaches
 * subtrees added later. Each subscribed subtree gets its own nested lifetime, which is terminated
 * when that subtree is replaced or removed. grouppedFire merges repeated signal firings through a
 * MergingUpdateQueue.
 */
package com.jetbrains.rd.ui.bedsl.extensions

import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeCollapsiblePanel
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeContextActionBehavior
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlContainer
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeDynamicControlContainer
import com.jetbrains.ide.model.uiautomation.BeEditorNotificationPanel
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridBagLayoutPanel
import com.jetbrains.ide.model.uiautomation.BeGridLayoutPanel
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMigLayout
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeScrollablePanel
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSplitControl
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.DefaultPopupContent
import com.jetbrains.rd.ide.model.ListPopupContent
import com.jetbrains.rd.ide.model.WizardPopupContent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IPropertyBase
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.fire

/**
 * Throws AssertionError instead of returning null, naming the runtime class of the receiver so a
 * failed lookup shows where the search started.
 */
fun <T : BeControl> BeControl.getBeControlById(name: String): T = tryGetBeControlById(name) ?: throw AssertionError("Control with name $name doesn't exist in ${this::class.java.name}")

/**
 * Returns the first control in pre-order whose controlId value equals name exactly, or null if
 * none does. The receiver itself is checked first and can be the result.
 */
fun <T: BeControl> BeControl.tryGetBeControlById(name: String): T? = descendants().firstOrNull { it.controlId.value == name } as? T

/**
 * Only BeRichText and BeLabel contribute, and rich text with no value is skipped. With the
 * defaults, a label "A" followed by rich text with parts "B" and "C" gives "A, B, C": the parts
 * are joined first, then every piece.
 */
fun BeControl.contentToString(separator: CharSequence = ", ", richTextPartsSeparator: CharSequence = ", "): String {
    return descendants().mapNotNull {
        when (it) {
            is BeRichText -> it.text.valueOrNull?.parts?.joinToString(richTextPartsSeparator) { part -> part.text }
            is BeLabel -> it.text.value
            else -> null
        }
    }.joinToString(separator)
}

/**
 * Matching uses the runtime class, so instances of subclasses of clazz are included.
 */
fun <T : BeControl> BeControl.descendantsOfType(clazz: Class<T>): Sequence<T> = descendants().filter(clazz::isInstance).map { it as T }

/**
 * Lets callers treat a property with no value yet as an empty list.
 */
fun <T> IOptProperty<List<T>>.valueOrEmpty()= valueOrNull ?: emptyList()

/**
 * Yields the receiver first, then recurses into children chosen by container type. Only the first
 * matching branch runs, so a type that fits several branches takes the earlier one.
 * additionalGetChildren is used only for types no branch matches, and the controls it returns are
 * walked further with the same callback.
 */
fun BeControl.descendants(additionalGetChildren: ((BeControl) -> Sequence<BeControl>)? = null): Sequence<BeControl> = sequence {
    yield(this@descendants)
    when (this@descendants) {
        is BeDialog -> yieldAll(content.valueOrNull?.descendants(additionalGetChildren) ?: emptySequence())
        is BeToolWindow -> yieldAll(content.descendants(additionalGetChildren))
        is BeAbstractPopup -> {
            // For a wizard popup every item of the current step is walked. Any other popup content
            // kind yields no children.
            when(val content = this@descendants.content) {
                is DefaultPopupContent -> yieldAll(content.content.descendants(additionalGetChildren))
                is ListPopupContent -> yieldAll(content.content.descendants(additionalGetChildren))
                is WizardPopupContent -> content.step.items.forEach { line -> yieldAll(line.descendants(additionalGetChildren)) }
                else -> yieldAll(emptySequence())
            }
        }
        is BeScrollablePanel -> yieldAll(content.descendants())
        is BeBehaviorControl -> yieldAll(content.descendants())
        is BeContextActionBehavior -> yieldAll(content.descendants())
        is BeTabbedControl -> tabs.forEach { yieldAll(it.content.descendants(additionalGetChildren)) }
        is BeCollapsiblePanel -> yieldAll(content.descendants(additionalGetChildren))
        is BeDynamicControlContainer -> content.valueOrNull?.let { yieldAll(content.valueOrNull!!.descendants(additionalGetChildren)) }
        is BeGrid -> items.valueOrEmpty().forEach {yieldAll((it.content.descendants(additionalGetChildren))) }
        is BeGridBagLayoutPanel -> items.valueOrEmpty().forEach {yieldAll((it.content.descendants(additionalGetChildren))) }
        is BeGridLayoutPanel -> items.valueOrEmpty().forEach {yieldAll((it.content.descendants(additionalGetChildren))) }
        is BeMigLayout -> items.valueOrEmpty().forEach {yieldAll((it.content.descendants(additionalGetChildren))) }
        is BeStyleControl -> yieldAll(content.descendants(additionalGetChildren))
        is BeSpanGrid -> items.valueOrEmpty().forEach { grid ->
            grid.content.valueOrEmpty().forEach {
                // Span grids nest three levels: each item holds an optional list of entries, and
                // each entry wraps a control one content further down.
                yieldAll(it.content.content.descendants(additionalGetChildren))
            }
        }
        is BeTreeGridLine -> columnElements.forEach { yieldAll(it.descendants(additionalGetChildren)) }
        is BeComboBox -> values.forEach { yieldAll(it.descendants(additionalGetChildren)) }
        is BeTreeGrid -> fakeRoot.children.forEach { yieldAll(it.descendants(additionalGetChildren)) }
        is BeSplitControl -> yieldAll(firstPanel.descendants() + secondPanel.descendants())
        is BeButton -> yieldAll(content.descendants(additionalGetChildren))
        is BeRadioButton -> yield(description)
        is BeCheckbox -> yield(description)
        is BeControlContainer -> yieldAll(content.descendants())
        is BeToolbar -> (leftItems + primaryLeftItems.valueOrEmpty() + rightItems + primaryRightItems.valueOrEmpty() + content).forEach { section -> yieldAll(section.descendants(additionalGetChildren)) }
        is BeEditorNotificationPanel -> yieldAll(content.descendants(additionalGetChildren))

        else -> additionalGetChildren?.invoke(this@descendants)?.forEach { yieldAll(it.descendants(additionalGetChildren)) }
    }
}

/**
 * Pre-order over a tree grid line and all lines below it, casting each child to BeTreeGridLine.
 */
fun BeTreeGridLine.subtree(): Sequence<BeTreeGridLine> = sequence<BeTreeGridLine> {
    yield(this@subtree)
    children.map { it as BeTreeGridLine }.forEach { yieldAll(it.subtree()) }
}

/**
 * Strips any number of nested BeControlContainer layers. For example, container → container →
 * label returns the label, and a non-container returns itself.
 */
fun BeControl.innerControl(): BeControl = if (this is BeControlContainer) content.innerControl() else this

/**
 * Counts lines in pre-order across all top-level lines, with fakeRoot excluded. Index 0 is the
 * first top-level line, and index 1 is its first child if it has one. An out-of-range index gives
 * null.
 */
fun BeTreeGrid.tryGetElementByIndex(index: Int): BeTreeGridLine? = fakeRoot.children.asSequence().flatMap { it.subtree() }.elementAtOrNull(index)

/**
 * Walks the current value recursively and walks it again, under a fresh lifetime, each time the property changes.
 */
private fun IPropertyBase<out BeControl>.applyToLiveDescendants(lifetime: Lifetime, action: (BeControl) -> Unit) {
    // Holds the lifetime of the subtree currently being watched, so the next change can end it.
    var nested : LifetimeDefinition? = null
    advise(lifetime) {
        // Terminating before creating the new nested lifetime ends every subscription made inside
        // the old subtree, so it stops calling action after it is replaced.
        nested?.terminate()
        nested = lifetime.createNested()
        it.applyToLiveDescendants(nested!!.lifetime, action)
    }
}

private fun <T> IOptProperty<List<T>>.applyToLiveDescendants(lifetime: Lifetime, action: (T, Lifetime) -> Unit) {
    // All items of one list value share one nested lifetime, so they are all dropped together when
    // the list is replaced.
    var nested : LifetimeDefinition? = null
    advise(lifetime) {
        nested?.terminate()
        nested = lifetime.createNested()
        for (item in it) {
            action(item, nested!!.lifetime)
        }
    }
}

private fun IViewableList<out BeControl>.applyToLiveDescendants(lifetime: Lifetime, action: (BeControl) -> Unit) {
    // Kept parallel to the list by index: Add inserts at i and Remove removes at i. For example,
    // removing index 0 from [a, b] terminates a's lifetime, and b's lifetime moves to index 0.
    val nestedLifetimes = arrayListOf<LifetimeDefinition>()
    adviseAddRemove(lifetime) { addRemove, i, it ->
        if (addRemove == AddRemove.Add) {
            val nested = lifetime.createNested()
            nestedLifetimes.add(i,nested)
            it.applyToLiveDescendants(nested.lifetime, action)
        }
        if (addRemove == AddRemove.Remove) {
            val nested = nestedLifetimes[i]
            nested.terminate()
            nestedLifetimes.removeAt(i)
        }
    }
}


/**
 * action runs on the receiver before any child subscription is made, so a parent is always visited
 * before its children. Types without a branch get only this single call. A child that is replaced
 * later is visited again, as are its descendants.
 */
fun BeControl.applyToLiveDescendants(lifetime: Lifetime, action: (BeControl) -> Unit) {
    action(this)
    when (this) {
        is BeDialog -> content.applyToLiveDescendants(lifetime, action)
        is BeScrollablePanel -> content.applyToLiveDescendants(lifetime, action)
        is BeBehaviorControl -> content.applyToLiveDescendants(lifetime, action)
        is BeSplitControl -> {
            firstPanel.applyToLiveDescendants(lifetime, action)
            secondPanel.applyToLiveDescendants(lifetime, action)
        }
        is BeCollapsiblePanel -> content.applyToLiveDescendants(lifetime, action)
        is BeButton -> content.applyToLiveDescendants(lifetime, action)
        is BeCheckbox -> description.applyToLiveDescendants(lifetime, action)
        is BeRadioButton -> description.applyToLiveDescendants(lifetime, action)
        is BeTabbedControl -> tabs.applyToLiveDescendants(lifetime, action)
        is BeStyleControl -> content.applyToLiveDescendants(lifetime, action)
        is BeTreeGridLine -> {
            // Column elements are walked with the outer lifetime, while children is a live list
            // whose entries each get their own nested lifetime.
            columnElements.forEach { it.applyToLiveDescendants(lifetime, action) }
            children.applyToLiveDescendants(lifetime, action)
        }
        is BeComboBox -> values.applyToLiveDescendants(lifetime, action)
        is BeDynamicControlContainer -> content.applyToLiveDescendants(lifetime, action)
        is BeTreeGrid -> fakeRoot.children.applyToLiveDescendants(lifetime, action)
        is BeToolbar -> {
            // For toolbars only leftItems and content are followed here.
            leftItems.applyToLiveDescendants(lifetime, action)
            content.applyToLiveDescendants(lifetime, action)
        }
        is BeGrid -> items.applyToLiveDescendants(lifetime) { item, life -> item.content.applyToLiveDescendants(life, action) }
        is BeGridBagLayoutPanel -> items.applyToLiveDescendants(lifetime) { item, life -> item.content.applyToLiveDescendants(life, action) }
        is BeSpanGrid -> items.applyToLiveDescendants(lifetime) { item, life ->
            item.content.applyToLiveDescendants(life) { bespanItem, lifetimeSpanItem ->
                bespanItem.content.content.applyToLiveDescendants(lifetimeSpanItem, action)
            }
        }
    }
}

/**
 * Filters by runtime instance. Subscriptions and lifetimes behave as in applyToLiveDescendants, so
 * matching controls added later also reach action.
 */
fun <T : BeControl> BeControl.applyToLiveDescendantsOfType(clazz: Class<T>, lifetime: Lifetime, action: (T) -> Unit) {
    this.applyToLiveDescendants(lifetime) { if (clazz.isInstance(it)) action(it as T) }
}

fun ISignal<Unit>.grouppedFire(mergingQueue: MergingUpdateQueue) {
    // Cancelling pending updates before queueing means several calls close together end in one
    // fire, run when the queue flushes.
    mergingQueue.cancelAllUpdates()
    mergingQueue.queue(object : Update("") {
        override fun run() {
            fire()
        }
    })
}
