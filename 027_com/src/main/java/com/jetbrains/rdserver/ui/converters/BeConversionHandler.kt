/*
 * Contract for one conversion step per component type: isApplicable filters by component and
 * client session and accepts everything by default. convert may return null.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

interface BeConversionHandler<T : Component> {
  fun isApplicable(component: T, appSession: ClientAppSession): Boolean = true

  fun convert(
    component: T,
    trackOptions: TrackOptions,
    lifetime: Lifetime,
    converter: RdConverter<in T>,
  ): BeControl?
}
