/*
 * Holds the onboarding message bundle path used by OnboardingPageBundle.
 */
@file:JvmName("OnboardingPageBundleKt")

package com.jetbrains.test.ide.onboarding

internal const val BUNDLE = "messages.OnboardingPageBundle"
