// Stand-in for the IDE host: code vision, the lenses an editor shows over code (no provider computes any here).
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

/** One lens, as its provider made it. */
abstract class CodeVisionEntry(val providerId: String, val icon: Icon?, val longPresentation: String, val tooltip: String)

/** The entry a lens's range marker carries. */
val codeVisionEntryOnHighlighterKey: Key<CodeVisionEntry> = Key.create("codeVisionEntryOnHighlighterKey")

/** The lenses of one editor: range markers carrying their entries; listeners hear of lenses added and removed. */
class EditorCodeVisionContext {
  private val markers = CopyOnWriteArrayList<RangeMarker>()
  val codeVisionModel: CodeVisionModel = CodeVisionModel()

  val validResult: Sequence<RangeMarker> get() = markers.asSequence().filter { it.isValid }

  /** The lenses now shown: those no longer given are removed, the new ones added. */
  fun setResults(lenses: List<RangeMarker>) {
    val removed = markers.filter { it !in lenses }
    val added = lenses.filter { it !in markers }
    markers.removeAll(removed)
    markers.addAll(added)
    if (removed.isNotEmpty()) codeVisionModel.listeners.forEach { it.removed(removed) }
    if (added.isNotEmpty()) codeVisionModel.listeners.forEach { it.added(added) }
  }
}

class CodeVisionModel {
  internal val listeners = CopyOnWriteArrayList<Listener>()

  fun addCodeVisionListener(lifetime: Lifetime, listener: Listener) {
    listeners.add(listener)
    lifetime.onTermination { listeners.remove(listener) }
  }

  interface Listener {
    fun added(markers: List<RangeMarker>)

    fun removed(markers: List<RangeMarker>)
  }
}

private val contexts: MutableMap<Editor, EditorCodeVisionContext> = Collections.synchronizedMap(WeakHashMap())

var Editor.lensContext: EditorCodeVisionContext?
  get() = contexts[this]
  set(value) {
    if (value == null) contexts.remove(this) else contexts[this] = value
  }
