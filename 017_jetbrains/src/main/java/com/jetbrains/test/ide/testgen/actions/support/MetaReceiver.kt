package com.jetbrains.test.ide.testgen.actions.support

import com.jetbrains.test.ide.tms.psi.references.TmsElementLink
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * A template helper, exposed as `meta`, that returns an element's TMS link as text, or "" when it
 * has none.
 */
object MetaReceiver {

  fun getIdOrEmpty(element: IdentifiableTestSpecificationElement): String {
    return TmsElementLink.elementLinkOrNull(element)?.toString() ?: ""
  }

}
