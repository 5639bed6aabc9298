/*
 * Holds the template file name shared by the file provider and the variable provider.
 */
@file:JvmName("VelocityCustomGeneratorEditorFileProviderKt")

package com.jetbrains.test.ide.datagen.velocity

const val generatorTemplateFileName = "generator-template.vtl"
