/*
 * Builds a FinancialConnectionsEventContext for Dagger from a SynchronizeSessionResponse rather
 * than from sheet state. The create method keeps the response provider. Each get pulls the
 * response and routes it through the static providesEventContext, which calls the method on the
 * module's Companion object.
 */
package com.stripe.android.financialconnections.di;

import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventContext;
import com.stripe.android.financialconnections.model.SynchronizeSessionResponse;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory implements Factory<FinancialConnectionsEventContext> {
  private final Provider<SynchronizeSessionResponse> initialSyncResponseProvider;

  private FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory(
      Provider<SynchronizeSessionResponse> initialSyncResponseProvider) {
    this.initialSyncResponseProvider = initialSyncResponseProvider;
  }

  @Override
  public FinancialConnectionsEventContext get() {
    return providesEventContext(initialSyncResponseProvider.get());
  }

  public static FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory create(
      Provider<SynchronizeSessionResponse> initialSyncResponseProvider) {
    return new FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory(initialSyncResponseProvider);
  }

  public static FinancialConnectionsEventContext providesEventContext(
      SynchronizeSessionResponse initialSyncResponse) {
    // A null result from the Companion method becomes a NullPointerException here instead of
    // reaching callers of get.
    return Preconditions.checkNotNullFromProvides(FinancialConnectionsSheetNativeModule.Companion.providesEventContext(initialSyncResponse));
  }
}
