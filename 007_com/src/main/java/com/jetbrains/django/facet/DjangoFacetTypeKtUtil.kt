/*
 * Adds a Django facet to a module away from the UI thread. The facet and a modifiable model
 * holding it are built inside a read action, and the model is then committed in a write action on
 * the EDT.
 */
package com.jetbrains.django.facet

import com.intellij.facet.FacetManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DjangoFacetTypeKtUtil {
  suspend fun createDjangoFacet(module: Module, configuration: DjangoFacetConfiguration) {
    withContext(Dispatchers.Default) {
      val model = readAction {
        // A disposed module yields a null model, which ends the whole call.
        if (module.isDisposed) {
          return@readAction null
        }

        val facetManager = FacetManager.getInstance(module)
        val model = facetManager.createModifiableModel()
        val facetType = DjangoFacetType.getInstance()
        // Uses the type's default name and the given configuration, with no underlying facet.
        val djangoFacet = facetManager.createFacet(facetType, facetType.getDefaultFacetName(), configuration, null) as DjangoFacet
        model.addFacet(djangoFacet)
        model
      }

      if (model == null) return@withContext

      edtWriteAction {
        // Checked again because the module can be disposed between the read and write actions.
        if (module.isDisposed) {
          return@edtWriteAction
        }

        model.commit()
      }
    }
  }
}
