/*
 * Supplies the ApiConfiguration.State for Dagger by reading the sheet configuration from its
 * provider and passing it to the module object's providesApiConfiguration method. The get method
 * delegates to the static providesApiConfiguration, which can also be called without a factory
 * when a configuration is already at hand.
 */
package com.stripe.android.financialconnections.di;

import com.stripe.android.core.ApiConfiguration;
import com.stripe.android.financialconnections.FinancialConnectionsSheetConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory implements Factory<ApiConfiguration.State> {
  private final Provider<FinancialConnectionsSheetConfiguration> configurationProvider;

  private FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory(
      Provider<FinancialConnectionsSheetConfiguration> configurationProvider) {
    this.configurationProvider = configurationProvider;
  }

  @Override
  public ApiConfiguration.State get() {
    return providesApiConfiguration(configurationProvider.get());
  }

  public static FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory create(
      Provider<FinancialConnectionsSheetConfiguration> configurationProvider) {
    return new FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory(configurationProvider);
  }

  public static ApiConfiguration.State providesApiConfiguration(
      FinancialConnectionsSheetConfiguration configuration) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get never receive null.
    return Preconditions.checkNotNullFromProvides(FinancialConnectionsSheetConfigurationModule.INSTANCE.providesApiConfiguration(configuration));
  }
}
