/*
 * Links the onboarding file type's name to its lookup at startup.
 */
@file:JvmName("OnboardingPageVirtualFileTypeKt")

package com.jetbrains.test.ide.onboarding.activity

internal const val ONBOARDING_PAGE_VIRTUAL_FILE_TYPE_NAME = "OnboardingPageVirtualFile"
