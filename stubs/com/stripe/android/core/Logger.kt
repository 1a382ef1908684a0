// Stand-in for the core module's logger: the event emitter only keeps it, no member is called.
package com.stripe.android.core

class Logger
