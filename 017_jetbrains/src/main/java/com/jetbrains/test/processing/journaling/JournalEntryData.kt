/*
 * Abstract base for every payload a JournalEntry carries and writers accept.
 */
package com.jetbrains.test.processing.journaling

public abstract class JournalEntryData
