/*
 * Classifies Python debug values into table kinds and maps each kind to a data provider.
 * getDSTableDataType checks the type qualifier for a polars prefix first, then exact pandas and
 * numpy type names. getTableDataProvider resolves the built-in kinds as project services and
 * EXTERNAL through the ExternalTableDataProviderFactory extension point.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyDebugValue
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.ExternalTableDataProviderFactory
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataProvider
import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.py.providers.DsGenericTableProvider
import org.jetbrains.plugins.notebooks.tables.py.providers.DsNumpyArrayProvider
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPandasDataFrameProvider
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPandasSeriesProvider
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPolarsTableDataProvider
import org.jetbrains.plugins.notebooks.tables.py.providers.DsPySparkDataFrameProvider

/**
 * getDSTableDataType never returns GENERIC_TABLE, PYSPARK_TABLE or EXTERNAL; those kinds reach
 * getTableDataProvider only when chosen by other code.
 */
enum class DSTableDataType {
  PANDAS_DATA_FRAME,
  PANDAS_SERIES,
  NUMPY_ARRAY,
  POLARS_TABLE,
  GENERIC_TABLE,
  PYSPARK_TABLE,
  EXTERNAL
}

fun getDSTableDataType(debugValue: PyDebugValue): DSTableDataType? {
  // Checking the qualifier first means a value of type DataFrame whose qualifier starts with
  // polars becomes POLARS_TABLE, not PANDAS_DATA_FRAME. A null qualifier skips this check.
  if (debugValue.typeQualifier?.startsWith("polars") == true) {
    return DSTableDataType.POLARS_TABLE
  }

  // Names must match exactly and are case-sensitive; any other type name, including null, ends in
  // the null return below.
  when (debugValue.type) {
    "Series" -> return DSTableDataType.PANDAS_SERIES
    "DataFrame" -> return DSTableDataType.PANDAS_DATA_FRAME
    "ndarray" -> return DSTableDataType.NUMPY_ARRAY
  }
  return null
}

fun getTableDataProvider(project: Project, type: DSTableDataType, text: DSTableText): DSTableDataProvider {
  return when (type) {
    DSTableDataType.PANDAS_DATA_FRAME -> project.getService(DsPandasDataFrameProvider::class.java)
    DSTableDataType.PANDAS_SERIES -> project.getService(DsPandasSeriesProvider::class.java)
    DSTableDataType.NUMPY_ARRAY -> project.getService(DsNumpyArrayProvider::class.java)
    DSTableDataType.POLARS_TABLE -> project.getService(DsPolarsTableDataProvider::class.java)
    DSTableDataType.GENERIC_TABLE -> project.getService(DsGenericTableProvider::class.java)
    DSTableDataType.PYSPARK_TABLE -> project.getService(DsPySparkDataFrameProvider::class.java)
    // Each registered factory is asked in list order, and the first non-null provider wins.
    // text.plainText must be non-null, because the !! throws otherwise. If no factory can parse
    // the text, a DSTableDataException names the interface to implement.
    DSTableDataType.EXTERNAL -> {
      val dataProviderCapableToParseData = ExternalTableDataProviderFactory.EP_NAME.extensionList
        .firstNotNullOfOrNull { it.getDataProviderCapableToParseDataOrNull(text.plainText!!) }

      dataProviderCapableToParseData
      ?: throw DSTableDataException("Cannot find a ${DSTableDataProvider::class.simpleName} implementation " +
                                    "for ${DSTableDataType.EXTERNAL} table data format. Consider implementing ${ExternalTableDataProviderFactory::class.java.simpleName}")
    }
  }
}
