/*
 * Extension functions on TestStepsReceiver that build each kind of interactive step, hand it to
 * step and return the typed result for the value requested. Descriptions carry the Markdown
 * annotation so the IDE can inject that language into the string literals.
 */
package com.jetbrains.tests.specification.steps.interactive

import com.jetbrains.tests.specification.steps.TestStepsReceiver

import java.io.File
import java.nio.file.Path

import org.intellij.lang.annotations.Language

fun TestStepsReceiver.enter(@Language("Markdown") description: String): InteractiveTestCaseStepResult<String> =
    step(TextDataRequestInteractiveTestCaseStep(description))

fun TestStepsReceiver.ask(@Language("Markdown") question: String): InteractiveTestCaseStepResult<Boolean> =
    step(YesNoRequestInteractiveTestCaseStep(question))

/**
 * Items are not fetched here: the provider runs only when the step calls it from its suspending
 * prepareDataAsync, and allowCustomItem defaults to true.
 */
fun TestStepsReceiver.choose(
    @Language("Markdown") description: String,
    provideItemsLazy: suspend () -> List<Any?>,
    allowCustomItem: Boolean = true
): InteractiveTestCaseStepResult<Any?> =
    step(ItemRequestInteractiveTestCaseStep(description, provideItemsLazy, allowCustomItem))

/**
 * Wraps the fixed initialDirectory in a lambda and passes a lambda that returns null, so no
 * initial file is preset.
 */
fun TestStepsReceiver.requestFile(
    @Language("Markdown") description: String,
    initialDirectory: File? = null,
    attachFile: Boolean = true
): InteractiveTestCaseStepResult<Path> =
    step(FileRequestInteractiveTestCaseStep(description, { initialDirectory }, { null }, attachFile))

fun TestStepsReceiver.requestFiles(
    @Language("Markdown") description: String,
    initialDirectory: File? = null,
    attachFile: Boolean = true
): InteractiveTestCaseStepResult<Array<Path>> =
    step(FilesRequestInteractiveTestCaseStep(description, { initialDirectory }, attachFile))

/**
 * This overload takes functions, so the directory and the initial file are read whenever the step
 * invokes them, not at call time.
 */
fun TestStepsReceiver.requestFile(
    @Language("Markdown") description: String,
    getInitialDirectory: () -> File?,
    getInitialValue: () -> File?,
    attachFile: Boolean = true
): InteractiveTestCaseStepResult<Path> =
    step(FileRequestInteractiveTestCaseStep(description, getInitialDirectory, getInitialValue, attachFile))

fun TestStepsReceiver.requestFiles(
    @Language("Markdown") description: String,
    getInitialDirectory: () -> File?,
    attachFile: Boolean = true
): InteractiveTestCaseStepResult<Array<Path>> =
    step(FilesRequestInteractiveTestCaseStep(description, getInitialDirectory, attachFile))
