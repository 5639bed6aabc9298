/*
 * Gathers TMS id references from all registered TmsReferencesFromCodeProvider extensions inside a
 * non-blocking read action and groups their anchors by numeric id. findReferencedTmsIds runs this
 * action synchronously, while handleTmsReferences submits it to the application executor once
 * indexing is done and passes the map to a callback.
 */
package com.jetbrains.test.ide.tms.psi.references

import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnchor
import com.intellij.util.concurrency.AppExecutorUtil

fun findReferencedTmsIds(project: Project) = getFindReferencedFromCodeNonBlockingAction(project).executeSynchronously()

// Shared key so that repeated submissions are coalesced into one computation
private val coalesceByMe = Any()

fun handleTmsReferences(project: Project, onSuccessAction: (Map<Int, List<PsiAnchor>>) -> Unit) {
    getFindReferencedFromCodeNonBlockingAction(project)
        .inSmartMode(project) // wait for indexing
        .coalesceBy(coalesceByMe)
        .submit(AppExecutorUtil.getAppExecutorService())
        .onSuccess {
            onSuccessAction(it)
        }
}

private fun getFindReferencedFromCodeNonBlockingAction(project: Project): NonBlockingReadAction<Map<Int, List<PsiAnchor>>> =
    ReadAction
        .nonBlocking<Map<Int, List<PsiAnchor>>> {
            // Pairs from all providers are flattened, then grouped by their Int id, so
            // (7,a),(7,b),(9,c) becomes {7=[a,b], 9=[c]}.
            TmsReferencesFromCodeProvider.EP_NAME.extensionList.flatMap {
                // This is checked before each provider, so a cancelled read action stops before
                // asking the next one.
                ProgressManager.checkCanceled()
                it.getReferencesFromCode(project)
            }.groupBy({ it.first }, { it.second })
        }
