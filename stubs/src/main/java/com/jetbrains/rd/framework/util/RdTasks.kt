// Stand-in for the rd protocol library (rd-framework): a coroutine's result as a call's answer
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.framework.RdTask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toRdTask(): RdTask<T> = RdTask<T>().also { task ->
    invokeOnCompletion { error -> if (error == null) task.set(getCompleted()) else task.setFailure(error) }
}
