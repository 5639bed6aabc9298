/*
 * Exposes a registry flag, read on every access, that gates forwarding of wheel events to the
 * browser.
 */
@file:JvmName("JcefOffScreenViewComponentKt")

package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import com.intellij.openapi.util.registry.Registry

internal val mouseWheelEventsForwardingEnabled: Boolean get() = Registry.`is`("jupyter.editor.mouse.wheel.forwarding")
