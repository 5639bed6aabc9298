/*
 * Subtype of IconProvider that adds no members of its own.
 */
package com.jetbrains.tests.specification.icons

public interface ImplicitIconProvider : IconProvider
