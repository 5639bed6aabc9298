/*
 * Defines file extensions for markdown test suites and test runs, each made from a sub-extension
 * plus the markdown extension.
 */
package com.jetbrains.test.ide.tms.local.md.data

const val MarkdownFileDotExtension = ".md"
const val TestSuiteSubExtension = "t"
const val TestRunSubExtension = "r"

/**
 * This gives "t.md", and the dot form below gives ".t.md".
 */
const val MdTestSuiteExtension = "$TestSuiteSubExtension$MarkdownFileDotExtension"
const val MdTestSuiteDotExtension = ".$MdTestSuiteExtension"

const val MdTestRunExtension = "$TestRunSubExtension$MarkdownFileDotExtension"
const val MdTestRunDotExtension = ".$MdTestRunExtension"
