package com.stripe.android.financialconnections.analytics

import com.stripe.android.core.Logger
import kotlin.coroutines.CoroutineContext

/** Emits events tagged with the event context through the sender, working on workContext. */
class FinancialConnectionsEventEmitter(
  val eventContext: FinancialConnectionsEventContext,
  val analyticsSender: FinancialConnectionsAnalyticsEventSender,
  val logger: Logger,
  val workContext: CoroutineContext
)
