package com.jetbrains.tests.specification

/**
 * Kind, id and title of an element, e.g. `TestCase[suite.case] "case"`.
 */
fun IdentifiableTestSpecificationElement.detailedToString(): String = "$elementName[$id] \"$title\""
