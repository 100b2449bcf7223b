// Stand-in for the consent SDK's (not served by any registry) parameters of an API event, the
// type MetricsApiEvent names; nothing reads a member of it.
package io.didomi.sdk

interface EventParameters
