/*
 * Key strings for the prefix, postfix, delimiter and template values of multiple-row generation.
 */
package com.jetbrains.test.ide.datagen.generators.multiple

const val MULTIPLE_GENERATOR_PREFIX_KEY = "prefix_key"
const val MULTIPLE_GENERATOR_POSTFIX_KEY = "postfix_key"
const val MULTIPLE_GENERATOR_DELIMITER_KEY = "delimiter_key"
const val MULTIPLE_GENERATOR_TEMPLATE_KEY = "template_key"
