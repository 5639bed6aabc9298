/*
 * Converts only the wrapped content, so the container adds no control of its own.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.execution.impl.MyDiffContainer
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

class MyDiffContainerConverter : RdConverter<MyDiffContainer> {
  override fun convert(component: MyDiffContainer, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    return component.content.toBeModel(trackOptions, lifetime)
  }
}
