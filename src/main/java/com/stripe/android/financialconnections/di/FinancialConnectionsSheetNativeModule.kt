package com.stripe.android.financialconnections.di

import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventContext
import com.stripe.android.financialconnections.model.SynchronizeSessionResponse

class FinancialConnectionsSheetNativeModule {
  companion object {
    /** The native flow's events are tagged with the key and account id of the first sync. */
    fun providesEventContext(initialSyncResponse: SynchronizeSessionResponse): FinancialConnectionsEventContext {
      return FinancialConnectionsEventContext(
        initialSyncResponse.publishableKey,
        initialSyncResponse.accountId,
      )
    }
  }
}
