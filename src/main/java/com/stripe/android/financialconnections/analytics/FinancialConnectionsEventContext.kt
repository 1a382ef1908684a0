package com.stripe.android.financialconnections.analytics

/** What every analytics event of a flow is tagged with: the publishable key and account id. */
data class FinancialConnectionsEventContext(
  val publishableKey: String,
  val accountId: String?
)
