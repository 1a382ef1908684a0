package com.stripe.android.financialconnections.analytics

import android.app.Application
import com.stripe.android.core.networking.AnalyticsRequestV2Executor
import com.stripe.android.financialconnections.FinancialConnectionsSheetConfiguration
import java.util.Locale

/** Sends analytics events through the request executor, for the given application and locale. */
class FinancialConnectionsAnalyticsEventSender(
  val context: Application,
  val locale: Locale,
  val configuration: FinancialConnectionsSheetConfiguration,
  val requestExecutor: AnalyticsRequestV2Executor
)
