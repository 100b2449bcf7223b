/*
 * Checks that the package lists a DraneLix module with constants, and that getModule builds it on
 * a bridge context with packageName and versionCode constants. An unknown module name gives null.
 */
package com.dranelix

import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DraneLixPackageTest {

    @Test
    fun registeredModuleExportsTheHostAppConstants() {
        val context = BridgeReactContext(RuntimeEnvironment.getApplication())
        val pkg = DraneLixPackage()

        // The !! fails the test at once if the provider has no DraneLix entry.
        val info = pkg.getReactModuleInfoProvider().getReactModuleInfos()["DraneLix"]!!
        assertTrue(info.hasConstants())
        val module = pkg.getModule(info.name(), context)!!
        assertEquals("DraneLix", module.name)
        val constants = (module as DraneLixModule).constants
        assertEquals("com.galneria.live", constants["packageName"])
        assertTrue(constants.containsKey("versionCode"))
        assertNull(pkg.getModule("Other", context))
    }
}
