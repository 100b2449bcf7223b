/*
 * Checks under Robolectric how VelbeVelConfig builds the ad query string and the DAI tag
 * parameters from the customer ID, the cached device ids and the custom ad attributes.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.Util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VelbeVelConfigAdParamsTest {

    @Test
    fun adQueryStringAddsPpidAndDeviceIdsOnlyWhereMissing() {
        val config = VelbeVelConfig().apply {
            customerID = "c1"
            cachedRdid = "abc"
            cachedIsLat = "0"
        }
        // A null base url gives no query string at all.
        assertNull(config.getAdQueryString("android", null))
        // The leading '&' joins onto the query already in the base url, and android ids are typed
        // aaid.
        assertEquals(
            "&mobile=true&platformType=android&custom.ppid=c1&custom.rdid=abc&custom.idtype=aaid&custom.is_lat=0",
            config.getAdQueryString("android", "https://ads/x?iu=1")
        )
        // Keys already in the base url stay out; a trailing '?' takes no separator; firetv ids
        // are "afai"; cust_params is encoded exactly once.
        config.addAdCustomAttribute("cust_params", "a=1&b=2")
        // ppid, rdid and is_lat are skipped because the base url already holds them, with ppid
        // URL-encoded; mobile, platformType and idtype still appear.
        assertEquals(
            "mobile=true&platformType=firetv&custom.cust_params=a%3D1%26b%3D2&custom.idtype=afai",
            config.getAdQueryString("firetv", "https://ads/x?ppid%3Dp&rdid=r&is_lat=1&")
        )
        // Without both cached ids, no device id is added at all.
        config.cachedIsLat = null
        assertFalse(config.getAdQueryString("android", "https://ads/x")!!.contains("rdid"))
    }

    @Test
    fun daiTagParamsFallBackWithoutOverwriting() {
        val config = VelbeVelConfig().apply {
            customerID = "c1"
            cachedRdid = "abc"
            addAdCustomAttribute("ppid", "fromAttribute")
            adTagParametersForDAI[Util.AdTagParameter.IDTYPE] = "given"
        }
        // The fallback fills only keys that are still unset: the attribute's ppid wins over
        // customerID, the given idtype stays, and rdid comes from the cache.
        config.ensureDAITagParamsFallback("android")
        assertEquals("fromAttribute", config.adTagParametersForDAI[Util.AdTagParameter.PPID])
        assertEquals("given", config.adTagParametersForDAI[Util.AdTagParameter.IDTYPE])
        assertEquals("abc", config.adTagParametersForDAI[Util.AdTagParameter.RDID])
        // There is no cached is_lat, so none is filled.
        assertNull(config.adTagParametersForDAI[Util.AdTagParameter.IS_LAT])

        val imaPpid = VelbeVelConfig().apply { googleImaPpid = "ima"; customerID = "c1" }
        imaPpid.ensureDAITagParamsFallback("firetv")
        // With no attribute setting ppid, the IMA ppid is preferred over customerID, and firetv
        // gives the afai id type.
        assertEquals("ima", imaPpid.adTagParametersForDAI[Util.AdTagParameter.PPID])
        assertEquals("afai", imaPpid.adTagParametersForDAI[Util.AdTagParameter.IDTYPE])
    }
}
