/*
 * Class annotation, kept at runtime, listing any number of tag strings.
 */
package com.jetbrains.tests.specification.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Tag(vararg val tags: String)
