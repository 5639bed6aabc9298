/*
 * Gives each DocumentsOperationModel one RequestResponseModel extension, fetched or created under
 * a fixed name.
 */
package com.jetbrains.rd.ide.model

val DocumentsOperationModel.requestResponseModel: RequestResponseModel
    get() = getOrCreateExtension("requestResponseModel", ::RequestResponseModel)
