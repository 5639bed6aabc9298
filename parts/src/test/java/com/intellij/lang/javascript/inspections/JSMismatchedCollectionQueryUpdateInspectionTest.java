/*
 * Checks that the inspection's comma-separated method lists survive a read and write of settings
 * through empty elements.
 */
package com.intellij.lang.javascript.inspections;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JSMismatchedCollectionQueryUpdateInspectionTest {
  @Test
  void theMethodListsAreReadFromAndWrittenToTheSettings() throws Exception {
    JSMismatchedCollectionQueryUpdateInspection inspection = new JSMismatchedCollectionQueryUpdateInspection();
    inspection.queries = "trace,,join";
    inspection.updates = "";
    // Reading 'trace,,join' drops the empty item, giving 'trace,join', and an empty string stays
    // empty.
    inspection.readSettings(new Element("tool"));
    // The 'stale' values show that writing restores the lists taken when settings were read, not
    // the current field text.
    inspection.queries = "stale";
    inspection.updates = "stale";
    inspection.writeSettings(new Element("tool"));
    assertEquals("trace,join", inspection.queries);
    assertEquals("", inspection.updates);
  }
}
