/*
 * Builds five Dagger factories whose providers either read AtomicReference holders or return fixed
 * objects, then calls get() on each in two rounds. Every held value is replaced between the
 * rounds. Printing the held values next to what each factory returns shows which outputs follow
 * their providers' current values and which keep objects made earlier. The sender and executor are
 * built once and passed as fixed providers, so identity checks against them print whether the
 * built objects carry those exact instances.
 */
package com.stripe.android.financialconnections;

import android.app.Application;

import com.stripe.android.core.Logger;
import com.stripe.android.core.networking.AnalyticsRequestV2Executor;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsAnalyticsEventSender;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventContext;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventEmitter;
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventEmitter_Factory;
import com.stripe.android.financialconnections.di.FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory;
import com.stripe.android.financialconnections.di.FinancialConnectionsSheetModule_ProvidesEventContextFactory;
import com.stripe.android.financialconnections.di.FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory;
import com.stripe.android.financialconnections.di.FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory;
import com.stripe.android.financialconnections.model.SynchronizeSessionResponse;

import dagger.internal.Factory;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Asks each factory for its value twice, changing what its providers return in between. */
@RunWith(RobolectricTestRunner.class)
public class FinancialConnectionsExample {

  @Test
  public void run() {
    Application app = RuntimeEnvironment.getApplication();
    // The values sit in AtomicReferences because lambdas and method references like config::get
    // may only capture effectively final locals. The holder itself stays fixed while set() swaps
    // what it returns.
    AtomicReference<FinancialConnectionsSheetConfiguration> config =
        new AtomicReference<>(new FinancialConnectionsSheetConfiguration("pk_one", null));
    AtomicReference<SynchronizeSessionResponse> sync =
        new AtomicReference<>(new SynchronizeSessionResponse("pk_sync", "acct_one"));
    AtomicReference<Locale> locale = new AtomicReference<>(Locale.US);
    AtomicReference<Logger> logger = new AtomicReference<>(new Logger());
    AtomicReference<FinancialConnectionsEventContext> context =
        new AtomicReference<>(new FinancialConnectionsEventContext("pk_one", null));
    AnalyticsRequestV2Executor executor = new AnalyticsRequestV2Executor();
    // Built once from the round-one configuration and Locale.US. The emitter factory's provider
    // always returns this instance, which is what the "sender given" check compares against.
    FinancialConnectionsAnalyticsEventSender sender =
        new FinancialConnectionsAnalyticsEventSender(app, Locale.US, config.get(), executor);

    Factory<?> apiConfiguration =
        FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory.create(config::get);
    // Each call wraps whatever configuration is held at that moment in a new
    // FinancialConnectionsSheetState.
    Factory<?> sheetContext = FinancialConnectionsSheetModule_ProvidesEventContextFactory.create(
        () -> new FinancialConnectionsSheetState(config.get()));
    Factory<?> nativeContext =
        FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory.create(sync::get);
    // The application and executor providers are fixed, while the locale and configuration
    // providers follow their holders.
    Factory<FinancialConnectionsAnalyticsEventSender> senders =
        FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory.create(
            () -> app, locale::get, config::get, () -> executor);
    Factory<FinancialConnectionsEventEmitter> emitters = FinancialConnectionsEventEmitter_Factory.create(
        context::get, () -> sender, logger::get, () -> EmptyCoroutineContext.INSTANCE);

    // Kept so the emitter line can print "first" for the original logger and "second" for its
    // replacement.
    Logger firstLogger = logger.get();
    for (int round = 1; round <= 2; round++) {
      System.out.println("round " + round + ": configuration " + config.get() + ", sync " + sync.get()
          + ", locale " + locale.get() + ", event context " + context.get());
      System.out.println("  api configuration: " + apiConfiguration.get());
      System.out.println("  sheet event context: " + sheetContext.get());
      System.out.println("  native event context: " + nativeContext.get());
      FinancialConnectionsAnalyticsEventSender s = senders.get();
      System.out.println("  sender: app " + s.getContext().getClass().getSimpleName() + ", locale "
          + s.getLocale() + ", configuration " + s.getConfiguration() + ", executor given: "
          + (s.getRequestExecutor() == executor));
      FinancialConnectionsEventEmitter e = emitters.get();
      System.out.println("  emitter: context " + e.getEventContext() + ", sender given: "
          + (e.getAnalyticsSender() == sender) + ", logger " + (e.getLogger() == firstLogger ? "first" : "second")
          + ", work context " + e.getWorkContext());
      // Every held value is swapped only after round 1 has printed. Round 2 therefore reads pk_two
      // with acct_two, the acct_three sync response, Locale.FRANCE and a new Logger, and the
      // values set at the end of round 2 are never read.
      config.set(new FinancialConnectionsSheetConfiguration("pk_two", "acct_two"));
      sync.set(new SynchronizeSessionResponse("pk_sync", "acct_three"));
      locale.set(Locale.FRANCE);
      logger.set(new Logger());
      context.set(new FinancialConnectionsEventContext("pk_two", "acct_two"));
    }
  }
}
