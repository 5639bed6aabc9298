/*
 * Concrete factory class that adds no members to its factory interface.
 */
package com.jetbrains.test.ide.tms.view.elements

class DefaultTestSpecificationElementViewProviderFactory : TestSpecificationElementViewProviderFactory
