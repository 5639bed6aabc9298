/*
 * Class annotation, kept at runtime, listing any number of issue strings.
 */
package com.jetbrains.tests.specification.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Issue(vararg val issues: String)
