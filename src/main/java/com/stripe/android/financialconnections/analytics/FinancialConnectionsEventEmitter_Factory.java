/*
 * Builds FinancialConnectionsEventEmitter objects for Dagger by keeping one provider for each
 * constructor argument and resolving them only when asked. The create method stores the four
 * providers. Each get call asks every provider for a value, in the order event context, analytics
 * sender, logger, work context, and passes the values to newInstance, which calls the constructor
 * directly. The factory caches no emitter, so whether two get calls share an instance depends on
 * how the component wraps this factory.
 */
package com.stripe.android.financialconnections.analytics;

import com.stripe.android.core.Logger;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlin.coroutines.CoroutineContext;

public final class FinancialConnectionsEventEmitter_Factory implements Factory<FinancialConnectionsEventEmitter> {
  private final Provider<FinancialConnectionsEventContext> eventContextProvider;

  private final Provider<FinancialConnectionsAnalyticsEventSender> analyticsSenderProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<CoroutineContext> workContextProvider;

  private FinancialConnectionsEventEmitter_Factory(
      Provider<FinancialConnectionsEventContext> eventContextProvider,
      Provider<FinancialConnectionsAnalyticsEventSender> analyticsSenderProvider,
      Provider<Logger> loggerProvider, Provider<CoroutineContext> workContextProvider) {
    this.eventContextProvider = eventContextProvider;
    this.analyticsSenderProvider = analyticsSenderProvider;
    this.loggerProvider = loggerProvider;
    this.workContextProvider = workContextProvider;
  }

  @Override
  public FinancialConnectionsEventEmitter get() {
    // Each call builds a new emitter from freshly resolved values, and a provider that throws
    // stops the build before the constructor runs.
    return newInstance(eventContextProvider.get(), analyticsSenderProvider.get(), loggerProvider.get(), workContextProvider.get());
  }

  public static FinancialConnectionsEventEmitter_Factory create(
      Provider<FinancialConnectionsEventContext> eventContextProvider,
      Provider<FinancialConnectionsAnalyticsEventSender> analyticsSenderProvider,
      Provider<Logger> loggerProvider, Provider<CoroutineContext> workContextProvider) {
    return new FinancialConnectionsEventEmitter_Factory(eventContextProvider, analyticsSenderProvider, loggerProvider, workContextProvider);
  }

  public static FinancialConnectionsEventEmitter newInstance(
      FinancialConnectionsEventContext eventContext,
      FinancialConnectionsAnalyticsEventSender analyticsSender, Logger logger,
      CoroutineContext workContext) {
    return new FinancialConnectionsEventEmitter(eventContext, analyticsSender, logger, workContext);
  }
}
