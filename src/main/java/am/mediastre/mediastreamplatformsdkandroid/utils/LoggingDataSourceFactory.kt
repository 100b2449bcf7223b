/*
 * Wraps an HttpDataSource.Factory so each created source is an object that delegates every
 * HttpDataSource call to a fresh source from the base factory. open is overridden but only
 * forwards the DataSpec unchanged, so the wrapper adds no behaviour of its own.
 */
package am.mediastre.mediastreamplatformsdkandroid.utils

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource

/**
 * Обёртка над HttpDataSource.Factory: создаваемые источники
 * делегируют все вызовы базовому источнику.
 */
@OptIn(UnstableApi::class)
class LoggingDataSourceFactory(
    private val baseFactory: HttpDataSource.Factory
) : HttpDataSource.Factory {

    override fun createDataSource(): HttpDataSource {

        val baseSource = baseFactory.createDataSource()

        return object : HttpDataSource by baseSource {

            override fun open(dataSpec: DataSpec): Long {
                return baseSource.open(dataSpec)
            }
        }
    }

    override fun setDefaultRequestProperties(
        defaultRequestProperties: Map<String, String>
    ): HttpDataSource.Factory {

        // Properties go to the base factory, which is the one creating the sources that the
        // wrappers delegate to.
        return baseFactory.setDefaultRequestProperties(defaultRequestProperties)
    }
}
