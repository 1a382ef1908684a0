// Stand-in for the core module's analytics request executor: the event sender only keeps it, no
// member is called.
package com.stripe.android.core.networking

class AnalyticsRequestV2Executor
