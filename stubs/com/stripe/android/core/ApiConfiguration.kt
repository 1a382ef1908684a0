// Stand-in for the core module's API configuration: only its State, the publishable key and the
// optional account id requests are made with, is used here.
package com.stripe.android.core

class ApiConfiguration {
  data class State(
    val publishableKey: String,
    val accountId: String?
  )
}
