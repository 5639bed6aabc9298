package com.jetbrains.integrations.testrail.model

/**
 * A combined [caseId] and [testId] that allows to correctly handle duplicate [caseId] in  different test results.
 */
@JvmInline
value class CaseIdExt(val rawValue: Long) {
    /**
     * testId fills the high 32 bits and caseId the low 32. The mask stops a negative caseId from
     * sign-extending over testId. For example, caseId 5 and testId 2 give 0x0000000200000005.
     */
    constructor(caseId: Int, testId: Int = 0) : this(testId.toLong() shl Int.SIZE_BITS or (caseId.toLong() and 0xffffffff))

    private val caseId: Int
        get() = (rawValue and 0xffffffff).toInt()

    private val testId: Int
        get() = (rawValue shr Int.SIZE_BITS).toInt()

    internal operator fun component1() = caseId

    internal operator fun component2() = testId

    override fun toString() = "${javaClass.simpleName}(caseId = $caseId; testId = $testId)"
}
