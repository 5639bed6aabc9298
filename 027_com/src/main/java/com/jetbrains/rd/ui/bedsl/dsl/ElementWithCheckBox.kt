/*
 * Builds a tree of checkbox items in which each node's isIncluded is true, false or null, and null
 * means only some of its children are included. initChildren mirrors a source list of values into
 * children and keeps that mirror in step as items are added or removed. A definite value set on a
 * parent is pushed down to its children. A change on a child makes the parent work out its own
 * value again.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.rd.ui.bedsl.dsl.util.BeLocalCookie
import com.jetbrains.rd.ui.bedsl.extensions.view
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class ElementWithCheckBox<T: Any>(val value: T, isIncluded : Boolean?) {
  val isIncluded: IProperty<Boolean?> = Property(isIncluded);

  val children = ViewableList<ElementWithCheckBox<T>>()

  /**
   * A leaf keeps its own value. Otherwise a null child counts as not included. For example, with 3
   * children of which 2 are true, the result is null.
   */
  private fun calculateIsIncluded() : Boolean? {
    val childrenCount = children.size
    val includedChildrenCount = children.count { it.isIncluded.value == true }

    return when {
      childrenCount == 0 -> isIncluded.value
      includedChildrenCount == 0 -> false
      includedChildrenCount == childrenCount -> true
      else -> null
    }
  }

  internal fun initChildren(getChildren : (T) -> List<T>, lifetime: Lifetime) {
    // A plain list is copied into a new ViewableList, so later changes to that plain list are not
    // followed.
    val list : ViewableList<T> = getChildren(value).let { if (it is ViewableList) return@let it; else return@let ViewableList<T>().apply { addAll(it) } }

    list.view(lifetime) { life, i, element, addRemoveMode ->
      when(addRemoveMode) {
        AddRemove.Add -> {
          val localCookie = BeLocalCookie()

          // The child starts from the parent's current state.
          val newElement = ElementWithCheckBox(element, isIncluded.value)
          // A null (mixed) parent value is not pushed down, so the children keep their own states.
          isIncluded.change.advise(life!!) {
            localCookie.Execute {
              it?.let { newElement.isIncluded.value = it }
            }
          }

          newElement.isIncluded.change.advise(life) {
            localCookie.Execute {
              isIncluded.value = calculateIsIncluded()
            }
          }

          // The child is inserted at the same index as in the source list, which keeps both lists
          // in the same order.
          children.add(i, newElement)
        }

        AddRemove.Remove -> {
          // Matching is by value equality, so with duplicate values the first match is removed.
          val elementToRemove = children.firstOrNull { element == it.value }
          children.remove(elementToRemove)
          // When the last child is removed, the count is zero and the node keeps its current
          // value.
          isIncluded.value = calculateIsIncluded()
        }
      }
    }
  }
}
