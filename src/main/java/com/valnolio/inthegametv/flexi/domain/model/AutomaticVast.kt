/*
 * Holds the XPath queries that pull values out of a VAST ad document, one entry per kind of value.
 * Each entry carries its xPaths and a providesList flag. The flag is false for the duration, media
 * file and click-through entries, which are single values, and true for the tracking entries,
 * which are lists of URLs. Every path starts from the first Ad element. The analytics entries
 * query both the Wrapper and the InLine branch, so a tracking event can come from either kind of
 * ad.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AutomaticVast(
    val xPaths: List<String>,
    val providesList: Boolean = false,
) {
    /**
     * Reads the Duration text of the first Linear creative. There is only an InLine path here and
     * no Wrapper path.
     */
    DURATION(
        xPaths = listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/Duration",
        ),
        providesList = false,
    ),
    /**
     * Selects the first MediaFile inside the first Linear creative whose text contains '.mp4'.
     */
    VALUE(
        xPaths = listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/MediaFiles/MediaFile[contains(.,'.mp4')][1]",
        ),
        providesList = false,
    ),
    CLICK_THROUGH(
        xPaths = listOf(
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/VideoClicks/ClickThrough",
        ),
        providesList = false,
    ),
    ANALYTICS_IMPRESSION(
        xPaths = listOf("VAST/Ad[1]/Wrapper/Impression","VAST/Ad[1]/InLine/Impression"),
        providesList = true,
    ),
    /**
     * Collects creativeView as well as start tracking, from both Wrapper and InLine, into one list
     * of URLs.
     */
    ANALYTICS_START(
        xPaths = listOf(
                "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='creativeView']",
                "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='creativeView']",
                "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
                "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
        ),
        providesList = true,
    ),
    /**
     * Like ANALYTICS_START, but it leaves out creativeView and also reads start tracking from
     * NonLinearAds creatives.
     */
    ANALYTICS_START_VAST_FLEXI(
            xPaths = listOf(
                    "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
                    "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='start']",
                    "VAST/Ad[1]/Wrapper/Creatives/Creative[NonLinearAds][1]/NonLinearAds/TrackingEvents/Tracking[@event='start']",
                    "VAST/Ad[1]/InLine/Creatives/Creative[NonLinearAds][1]/NonLinearAds/TrackingEvents/Tracking[@event='start']",
            ),
            providesList = true,
    ),
    ANALYTICS_MIDPOINT(
        xPaths = listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='midpoint']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='midpoint']",
        ),
        providesList = true,
    ),
    ANALYTICS_COMPLETE(
        xPaths = listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='complete']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='complete']",
        ),
        providesList = true,
    ),
    ANALYTICS_THIRD_QUARTILE(
        xPaths = listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='thirdQuartile']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='thirdQuartile']",
        ),
        providesList = true,
    ),
    ANALYTICS_FIRST_QUARTILE(
        xPaths = listOf(
            "VAST/Ad[1]/Wrapper/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='firstQuartile']",
            "VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear/TrackingEvents/Tracking[@event='firstQuartile']",
        ),
        providesList = true,
    )
}
