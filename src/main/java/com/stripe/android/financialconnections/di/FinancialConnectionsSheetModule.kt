package com.stripe.android.financialconnections.di

import com.stripe.android.financialconnections.FinancialConnectionsSheetState
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventContext

object FinancialConnectionsSheetModule {
  /** The sheet's events are tagged with the key and account id of its initial configuration. */
  fun providesEventContext(initialState: FinancialConnectionsSheetState): FinancialConnectionsEventContext {
    return FinancialConnectionsEventContext(
      initialState.configuration.publishableKey,
      initialState.configuration.accountId,
    )
  }
}
