/*
 * Names the fully qualified Python types whose debugger values may be shown as inline inlays; the
 * inline value visitor checks each value's qualified type against allowed_types.
 */
@file:JvmName("JupyterInlineValueVisitorKt")

package org.jetbrains.plugins.notebooks.jupyter.variables.inline

const val PANDAS_DATA_FRAME_CLASS_FQN = "pandas.core.frame.DataFrame"
const val PANDAS_SERIES_CLASS_FQN = "pandas.core.series.Series"
const val NUMPY_TABLE_CLASS_FQN = "numpy.ndarray"
const val PYTHON_LIST_CLASS_FQN = "builtins.list"
const val POLARS_DATA_FRAME_FQN = "polars.dataframe.frame.DataFrame"
const val POLARS_SERIES_FQN = "polars.series.series.Series"

/**
 * Membership is a linear scan over these six names.
 */
val allowed_types: List<String> = listOf(
  PANDAS_DATA_FRAME_CLASS_FQN,
  PANDAS_SERIES_CLASS_FQN,
  NUMPY_TABLE_CLASS_FQN,
  POLARS_DATA_FRAME_FQN,
  POLARS_SERIES_FQN,
  PYTHON_LIST_CLASS_FQN
)
