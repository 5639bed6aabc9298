package org.jetbrains.plugins.notebooks.tables

/**
 * The statistics of one column (count, missing, mean, ...), shown in the column's tooltip.
 */
data class ColumnDescriptionStatistics(val columnStatistics: List<DescriptionStatisticsValue>)
