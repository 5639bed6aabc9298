/*
 * Describes a frontend component by id, panel and optional window, and reads the other properties
 * from the panel and its model.
 */
package com.jetbrains.thinclient.lux.holders

import com.jetbrains.rd.ide.model.LxAbstractComponentInfo
import com.jetbrains.rd.platform.codeWithMe.T.T.s.T
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel

import java.awt.Window

interface LuxFrontendComponentHolder {
  val id: Int
  val panel: LuxFrontendPanel
  val window: Window?

  val info: LxAbstractComponentInfo
    get() = panel.model.info

  /**
   * Read through info on each access, so it tracks the panel model's current info.
   */
  val creationStack: String
    get() = info.creationStack

  val statisticsData: T?
    get() = panel.statisticsData
}
