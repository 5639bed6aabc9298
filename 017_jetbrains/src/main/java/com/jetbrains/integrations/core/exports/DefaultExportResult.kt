/*
 * Collects an export's outcome: a result string, thrown errors, error messages and a cancellation
 * flag. The error lists are synchronized and the scalar fields are volatile. Errors come in
 * through onError, or from other results merged with +=. The companion builds results that hold a
 * single outcome.
 */
package com.jetbrains.integrations.core.exports

import com.jetbrains.collections.toSynchronizedMutableList
import com.jetbrains.collections.toUnmodifiableList

internal class DefaultExportResult : ExportResult {

    /**
     * Exceptions and messages are counted together, so 1 exception and 2 messages give "3
     * error(s)".
     */
    override fun toString() = "${errors.size + errorMessages.size} error(s)"

    /**
     * Stays empty unless success or a caller sets it.
     */
    @Volatile
    override var resultValue: String = ""

    private val _errors = mutableListOf<Throwable>().toSynchronizedMutableList()
    override val errors: List<Throwable>
        get() = _errors.toUnmodifiableList()

    private val _errorMessages = mutableListOf<String>().toSynchronizedMutableList()
    override val errorMessages: List<String>
        get() = _errorMessages.toUnmodifiableList()

    @Volatile
    override var isCancelled: Boolean = false

    fun onError(error: Throwable) {
        _errors += error
    }

    fun onError(error: String) {
        _errorMessages += error
    }

    constructor() {}

    private constructor(error: String) : this() {
        this.onError(error)
    }

    /**
     * Appends the other result's errors and messages but not its resultValue. Cancellation can
     * only switch on here, never back off.
     */
    operator fun plusAssign(exportResult: ExportResult) {
        exportResult.errors.forEach(::onError)
        exportResult.errorMessages.forEach(::onError)

        if (exportResult.isCancelled) {
            isCancelled = true
        }
    }

    companion object {

        fun success(result: String): ExportResult = DefaultExportResult().also { it.resultValue = result }
        fun error(message: String): ExportResult = DefaultExportResult().also { it.onError(message) }
        fun error(exception: Exception): ExportResult = DefaultExportResult().also { it.onError(exception) }
    }
}
