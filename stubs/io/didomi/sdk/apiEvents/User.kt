// Stand-in for the consent SDK's (not served by any registry) user of an API event, the type
// MetricsApiEvent names; nothing reads a member of it.
package io.didomi.sdk.apiEvents

class User
