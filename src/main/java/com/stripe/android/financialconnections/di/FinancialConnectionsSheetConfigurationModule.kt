package com.stripe.android.financialconnections.di

import com.stripe.android.core.ApiConfiguration
import com.stripe.android.financialconnections.FinancialConnectionsSheetConfiguration

object FinancialConnectionsSheetConfigurationModule {
  /** Requests are made with the key and account id the sheet was configured with. */
  fun providesApiConfiguration(
    configuration: FinancialConnectionsSheetConfiguration
  ): ApiConfiguration.State {
    return ApiConfiguration.State(configuration.publishableKey, configuration.accountId)
  }
}
