/*
 * Assembles the FinancialConnectionsAnalyticsEventSender for Dagger from four inputs: the
 * Application, a Locale, the sheet configuration and an AnalyticsRequestV2Executor. The create
 * method stores one provider for each input. Each get resolves all four and passes them to the
 * static providesAnalyticsEventSender, which delegates to the module's Companion object and checks
 * that the result is not null. No sender is cached here, so each get builds a new one unless the
 * component wraps this factory in a scoping provider.
 */
package com.stripe.android.financialconnections.di;

import android.app.Application;

import com.stripe.android.core.networking.AnalyticsRequestV2Executor;
import com.stripe.android.financialconnections.FinancialConnectionsSheetConfiguration;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsAnalyticsEventSender;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Locale;

public final class FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory implements Factory<FinancialConnectionsAnalyticsEventSender> {
  /**
   * Supplies the Application, which is passed on as the context argument of the module method.
   */
  private final Provider<Application> contextProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<FinancialConnectionsSheetConfiguration> configurationProvider;

  private final Provider<AnalyticsRequestV2Executor> requestExecutorProvider;

  private FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory(
      Provider<Application> contextProvider, Provider<Locale> localeProvider,
      Provider<FinancialConnectionsSheetConfiguration> configurationProvider,
      Provider<AnalyticsRequestV2Executor> requestExecutorProvider) {
    this.contextProvider = contextProvider;
    this.localeProvider = localeProvider;
    this.configurationProvider = configurationProvider;
    this.requestExecutorProvider = requestExecutorProvider;
  }

  @Override
  public FinancialConnectionsAnalyticsEventSender get() {
    // Arguments are resolved in declaration order: application, locale, configuration, then
    // executor. The Locale comes from its own provider and is not read from the Application.
    return providesAnalyticsEventSender(contextProvider.get(), localeProvider.get(), configurationProvider.get(), requestExecutorProvider.get());
  }

  public static FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory create(
      Provider<Application> contextProvider, Provider<Locale> localeProvider,
      Provider<FinancialConnectionsSheetConfiguration> configurationProvider,
      Provider<AnalyticsRequestV2Executor> requestExecutorProvider) {
    return new FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory(contextProvider, localeProvider, configurationProvider, requestExecutorProvider);
  }

  public static FinancialConnectionsAnalyticsEventSender providesAnalyticsEventSender(
      Application context, Locale locale,
      FinancialConnectionsSheetConfiguration configuration,
      AnalyticsRequestV2Executor requestExecutor) {
    return Preconditions.checkNotNullFromProvides(FinancialConnectionsSheetSharedModule.Companion.providesAnalyticsEventSender(context, locale, configuration, requestExecutor));
  }
}
