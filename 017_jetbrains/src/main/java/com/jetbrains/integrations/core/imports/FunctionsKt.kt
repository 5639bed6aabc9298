/*
 * Two convenience overloads of import take a TmsTestPlan and a lambda callback that receives a
 * Double progress value and a message. Each wraps the lambda with toProgressListener and delegates
 * to the interface's member import, passing the plan typed as TmsElement?.
 */
@file:JvmName("FunctionsKt")

package com.jetbrains.integrations.core.imports

import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.integrations.core.TmsTestPlan
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.toProgressListener
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * The suspending listener runs with a CoroutineScope receiver, and progressContext is passed to
 * toProgressListener along with it.
 */
suspend fun ImportService.import(
    settings: IntegrationSettings,
    testPlan: TmsTestPlan? = null,
    importLifetime: Lifetime = Lifetime.Eternal,
    progressContext: CoroutineContext = EmptyCoroutineContext,
    progressListener: suspend CoroutineScope.(Double, CharSequence) -> Unit = { _, _ -> }
): TestsImportResult = import(settings, testPlan as TmsElement?, importLifetime, progressListener.toProgressListener(progressContext))

/**
 * Plain non-suspending variant, whose default lambda ignores all progress.
 */
suspend fun ImportService.import(
    settings: IntegrationSettings,
    testPlan: TmsTestPlan? = null,
    importLifetime: Lifetime = Lifetime.Eternal,
    progressListener: (Double, CharSequence) -> Unit = { _, _ -> }
): TestsImportResult = import(settings, testPlan as TmsElement?, importLifetime, progressListener.toProgressListener())
