/*
 * Virtual file for a test plan, adding nothing to TmsAreaElementVirtualFile beyond fixing its
 * element type to TestPlan.
 */
package com.jetbrains.test.ide.tms.vfs

import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestPlan

class TestPlanVirtualFile(testPlan: TestPlan, fileSystemPath: TmsFileSystemPath,
                          relatedConnection: TmsConnectionDescriptor, tmsDataStorage: TmsDataStorage)
  : TmsAreaElementVirtualFile<TestPlan>(testPlan, fileSystemPath, relatedConnection, tmsDataStorage)
