/*
 * A checked tree node that holds a test specification element as its user object, together with
 * the TMS connection it came from.
 */
package com.jetbrains.test.ide.testgen.ui

import com.intellij.ui.CheckedTreeNode
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestSpecificationElement

class TsfElementCheckedTreeNode(
    private val tmsElement: TestSpecificationElement,
    val relatedConnection: TmsConnectionDescriptor
) : CheckedTreeNode(tmsElement)
