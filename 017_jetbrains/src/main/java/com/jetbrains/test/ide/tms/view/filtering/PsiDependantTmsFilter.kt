package com.jetbrains.test.ide.tms.view.filtering

/**
 * A marker interface for filters
 * which depend on PSI
 */
interface PsiDependantTmsFilter
