/*
 * Turns a FinancialConnectionsSheetState into a FinancialConnectionsEventContext for Dagger. Each
 * get reads the state from its provider and passes it through the static providesEventContext,
 * which calls the module object and rejects a null result.
 */
package com.stripe.android.financialconnections.di;

import com.stripe.android.financialconnections.FinancialConnectionsSheetState;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FinancialConnectionsSheetModule_ProvidesEventContextFactory implements Factory<FinancialConnectionsEventContext> {
  private final Provider<FinancialConnectionsSheetState> initialStateProvider;

  private FinancialConnectionsSheetModule_ProvidesEventContextFactory(
      Provider<FinancialConnectionsSheetState> initialStateProvider) {
    this.initialStateProvider = initialStateProvider;
  }

  @Override
  public FinancialConnectionsEventContext get() {
    // The state is fetched again on each call, so the context reflects whatever the provider
    // returns at that moment rather than a value fixed when create ran.
    return providesEventContext(initialStateProvider.get());
  }

  public static FinancialConnectionsSheetModule_ProvidesEventContextFactory create(
      Provider<FinancialConnectionsSheetState> initialStateProvider) {
    return new FinancialConnectionsSheetModule_ProvidesEventContextFactory(initialStateProvider);
  }

  public static FinancialConnectionsEventContext providesEventContext(
      FinancialConnectionsSheetState initialState) {
    return Preconditions.checkNotNullFromProvides(FinancialConnectionsSheetModule.INSTANCE.providesEventContext(initialState));
  }
}
