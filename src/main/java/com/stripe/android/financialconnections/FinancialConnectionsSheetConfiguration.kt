package com.stripe.android.financialconnections

/** What the sheet is opened with: the publishable key and, when acting for one, the account id. */
data class FinancialConnectionsSheetConfiguration(
  val publishableKey: String,
  val accountId: String?
)
