/*
 * Pairs a statistic's name with its value, both as strings.
 */
package org.jetbrains.plugins.notebooks.tables

data class DescriptionStatisticsValue(val statisticsName: String,
                                      val statisticsValue: String)
