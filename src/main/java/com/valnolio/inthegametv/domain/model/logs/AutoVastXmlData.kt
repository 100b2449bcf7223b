/*
 * Records a request count, request URL and raw XML response as log content.
 */
package com.valnolio.inthegametv.domain.model.logs

data class AutoVastXmlData(
    val xmlRequestCount: Int,
    val xmlUrl: String,
    val xmlResponse: String
) : ILogContent
