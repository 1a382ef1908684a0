package com.stripe.android.financialconnections.model

/** The session as the first synchronize call returns it: the key and account id it belongs to. */
data class SynchronizeSessionResponse(
  val publishableKey: String,
  val accountId: String?
)
