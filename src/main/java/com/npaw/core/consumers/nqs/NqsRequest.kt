package com.npaw.core.consumers.nqs

/**
 * A request to NQS.
 */
interface NqsRequest
