package com.stripe.android.financialconnections

/** The sheet's state; its initial value carries the configuration the sheet was opened with. */
data class FinancialConnectionsSheetState(
  val configuration: FinancialConnectionsSheetConfiguration
)
