// Stand-in for the IDE host: makes the exporters of a data grid.
package com.intellij.database.extractors;

public interface DataExtractorFactory {
}
