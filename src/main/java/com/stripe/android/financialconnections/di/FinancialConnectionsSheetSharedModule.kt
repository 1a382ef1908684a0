/*
 * Provides the analytics event sender for the shared graph by passing the application, locale,
 * sheet configuration and request executor straight to the sender's constructor, in that order.
 */
package com.stripe.android.financialconnections.di

import android.app.Application
import com.stripe.android.core.networking.AnalyticsRequestV2Executor
import com.stripe.android.financialconnections.FinancialConnectionsSheetConfiguration
import com.stripe.android.financialconnections.analytics.FinancialConnectionsAnalyticsEventSender
import java.util.Locale

class FinancialConnectionsSheetSharedModule {
  companion object {
    fun providesAnalyticsEventSender(
      context: Application,
      locale: Locale,
      configuration: FinancialConnectionsSheetConfiguration,
      requestExecutor: AnalyticsRequestV2Executor
    ): FinancialConnectionsAnalyticsEventSender {
      // Each call builds a new sender; nothing here keeps one.
      return FinancialConnectionsAnalyticsEventSender(context, locale, configuration, requestExecutor)
    }
  }
}
