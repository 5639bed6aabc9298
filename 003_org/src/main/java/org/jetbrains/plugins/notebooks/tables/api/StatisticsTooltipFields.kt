/*
 * Holds the localized labels for the column statistics shown in table tooltips. Each label is read
 * once from DSTableBundle when the object is first used, so it keeps that text for the rest of the
 * process.
 */
package org.jetbrains.plugins.notebooks.tables.api

import org.jetbrains.plugins.notebooks.tables.DSTableBundle

object StatisticsTooltipFields {
  val dataType = DSTableBundle.message("ds.table.tooltip.statistics.data.type")
  val missing = DSTableBundle.message("ds.table.tooltip.statistics.missing")
  val count = DSTableBundle.message("ds.table.tooltip.statistics.count")
  /**
   * This label for distinct values comes from the bundle's "unique" key.
   */
  val distinct = DSTableBundle.message("ds.table.tooltip.statistics.unique")
  val top = DSTableBundle.message("ds.table.tooltip.statistics.top")
  val frequency = DSTableBundle.message("ds.table.tooltip.statistics.freq")
  val percentile5 = DSTableBundle.message("ds.table.tooltip.statistics.percentile5")
  val percentile25 = DSTableBundle.message("ds.table.tooltip.statistics.percentile25")
  val median = DSTableBundle.message("ds.table.tooltip.statistics.median")
  val percentile75 = DSTableBundle.message("ds.table.tooltip.statistics.percentile75")
  val percentile95 = DSTableBundle.message("ds.table.tooltip.statistics.percentile95")
  val stdDeviation = DSTableBundle.message("ds.table.tooltip.statistics.stdDeviation")
  val min = DSTableBundle.message("ds.table.tooltip.statistics.min")
  val max = DSTableBundle.message("ds.table.tooltip.statistics.max")
  val mean = DSTableBundle.message("ds.table.tooltip.statistics.mean")
}
