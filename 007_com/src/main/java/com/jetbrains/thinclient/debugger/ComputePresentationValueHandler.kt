/*
 * Applies each incoming property set to the node: it records marking state on the named value,
 * renders the icon and text through computePresentation, and then subscribes to the full-value
 * evaluator.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.xdebugger.frame.XValueNode
import com.jetbrains.codeWithMe.model.CodeWithMeValuePropertiesModel
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.debugger.computePresentation

class ComputePresentationValueHandler(private val namedValue: ThinClientNamedValue, private val node: XValueNode): (ValuePropertiesModelBase) -> Unit {
  override fun invoke(properties: ValuePropertiesModelBase) {
    // The cast throws ClassCastException if any other ValuePropertiesModelBase subtype arrives.
    properties as CodeWithMeValuePropertiesModel

    namedValue.marker = properties.valueMarker
    namedValue.canMark = properties.canMarkValue

    // A missing model icon stays null.
    val icon = properties.icon?.fromModel()

    computePresentation(node, icon, properties)
    namedValue.model.fullValueEvaluator.advise(namedValue.lifetime, ComputePresentationFullValueHandler(node, namedValue))
  }
}
