// Stand-in for the IDE host: where a data grid's dump goes.
package com.intellij.database.dump;

public interface ExtractionHelper {
}
