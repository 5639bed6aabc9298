// Stand-in for the IDE host: settings of a data grid's export.
package com.intellij.database.extractors;

public class ExtractionConfig {
}
