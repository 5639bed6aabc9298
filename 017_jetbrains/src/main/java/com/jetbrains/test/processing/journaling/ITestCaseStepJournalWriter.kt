/*
 * Journal writer for test steps: it maps a TestCaseStep to its descriptor, then builds an entry
 * from a timestamp, that descriptor and the entry data.
 */
package com.jetbrains.test.processing.journaling

import com.jetbrains.test.processing.descriptors.TestCaseStepDescriptor
import com.jetbrains.tests.specification.steps.TestCaseStep

import java.time.Duration

public interface ITestCaseStepJournalWriter : IJournalWriter {
  public fun getDescriptor(testSpecificationElement: TestCaseStep): TestCaseStepDescriptor
  public fun createEntry(timestamp: Duration, descriptor: TestCaseStepDescriptor, journalEntryData: JournalEntryData): JournalEntry
}
