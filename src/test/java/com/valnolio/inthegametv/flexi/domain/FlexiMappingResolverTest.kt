package com.valnolio.inthegametv.flexi.domain

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.valnolio.inthegametv.flexi.data.model.FlexiModelResponse
import com.valnolio.inthegametv.flexi.signInOnLoadedChannel
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * The flexi's XML data mapping, as FlexiController resolves a flexi before showing it: the
 * source is read from a feed served on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class FlexiMappingResolverTest {
    private lateinit var server: HttpServer
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun setUp() {
        // A flexi is resolved for a signed-in user on a loaded channel.
        signInOnLoadedChannel()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        serve("/feed.xml") { "<feed><next>$base/item.xml</next></feed>" }
        serve("/item.xml") { "<item><title>Goal by Reds</title></item>" }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun serve(path: String, body: () -> String) = server.createContext(path) { exchange ->
        val bytes = body().toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun flexi(sourceUrl: String?, mapping: String): FlexiModel {
        val data = sourceUrl?.let {
            """"data": {"sourceUrl": "$it", "sourceType": "xml", "mapping": $mapping},"""
        } ?: ""
        val json = """{"name": "score", $data
            "objects": [{"class": "box", "rows": [{"class": "line", "height": "100%", "columns": [
                {"class": "left", "width": "50%", "element": {"class": "title", "type": "label", "value": "-"}},
                {"class": "right", "width": "50%", "element": {"class": "caption", "type": "label", "value": "{vars.team} lead"}}
            ]}]}]}"""
        return FlexiModelResponse.toDomain(Gson().fromJson(json, FlexiModelResponse::class.java))!!
    }

    private fun FlexiModel.element(classId: String) =
        objects.flatMap { it.rows }.flatMap { it.columns }.mapNotNull { it.element }
            .first { it.classId == classId }

    private fun resolve(model: FlexiModel) = runBlocking {
        FlexiMappingResolver().resolveMapping(model, mapOf("team" to "Reds"))
    }

    @Test
    fun xmlMappingFollowsTheSourceChainAndFillsVariables() {
        val resolved = resolve(flexi("$base/feed.xml", """{"title.value": [["/feed/next", "/item/title"]]}"""))!!

        assertEquals("Goal by Reds", resolved.model.element("title").value)
        assertEquals("Reds lead", resolved.model.element("caption").value)
    }

    @Test
    fun failedMappingsGiveNoFlexiAndNoDataKeepsIt() {
        // A destination class that the flexi does not hold
        assertNull(resolve(flexi("$base/feed.xml", """{"score.value": [["/feed/next", "/item/title"]]}""")))
        // An unreachable source with items to map
        assertNull(resolve(flexi("$base/missing.xml", """{"title.value": [["/feed/next", "/item/title"]]}""")))
        // No data at all: the flexi is shown untouched
        val plain = flexi(null, "{}")
        assertSame(plain, resolve(plain)!!.model)
    }

    @Test
    fun aMatchHoldingOnlyAnElementGivesWayToTheNextMatch() {
        // compact XML: the feed's own title holds an element, the item's title the text
        serve("/compact.xml") { "<feed><title><b>Live</b></title><item><title>Goal by Reds</title></item></feed>" }
        val resolved = resolve(flexi("$base/compact.xml", """{"title.value": [["//title"]]}"""))

        assertEquals("Goal by Reds", resolved!!.model.element("title").value)
    }
}
