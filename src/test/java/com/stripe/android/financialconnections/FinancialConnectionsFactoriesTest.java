/*
 * Exercises the dependency-injection factories of the financial connections sheet with hand-built
 * inputs. One test calls the static provides methods directly and compares their results with
 * objects built from the same two strings. Another builds factories from lambda providers and
 * checks that each provided object reaches its own getter, which would catch swapped constructor
 * parameters. The last shows that a factory reads its provider again on every get instead of
 * reusing the first value.
 */
package com.stripe.android.financialconnections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.stripe.android.core.ApiConfiguration;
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

@RunWith(RobolectricTestRunner.class)
public class FinancialConnectionsFactoriesTest {
  /**
   * The expected values in valuesAreDerivedFromInputs repeat these two literals, so the two places
   * must change together.
   */
  private final FinancialConnectionsSheetConfiguration config =
      new FinancialConnectionsSheetConfiguration("pk", "acct");

  @Test
  public void valuesAreDerivedFromInputs() {
    // The sheet-state path and the synchronize-session path must produce equal event contexts, so
    // both are compared with this one object.
    FinancialConnectionsEventContext expected = new FinancialConnectionsEventContext("pk", "acct");
    assertEquals(new ApiConfiguration.State("pk", "acct"),
        FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory.providesApiConfiguration(config));
    assertEquals(expected, FinancialConnectionsSheetModule_ProvidesEventContextFactory
        .providesEventContext(new FinancialConnectionsSheetState(config)));
    assertEquals(expected, FinancialConnectionsSheetNativeModule_Companion_ProvidesEventContextFactory
        .providesEventContext(new SynchronizeSessionResponse("pk", "acct")));
  }

  @Test
  public void argumentsKeepTheirOrder() {
    Application app = RuntimeEnvironment.getApplication();
    AnalyticsRequestV2Executor executor = new AnalyticsRequestV2Executor();
    // Each provider returns a distinct object, so assertSame on every getter proves that the
    // factory placed each provider's value in the slot the getters read.
    FinancialConnectionsAnalyticsEventSender sender =
        FinancialConnectionsSheetSharedModule_Companion_ProvidesAnalyticsEventSenderFactory.create(
            () -> app, () -> Locale.GERMANY, () -> config, () -> executor).get();
    assertSame(app, sender.getContext());
    assertSame(Locale.GERMANY, sender.getLocale());
    assertSame(config, sender.getConfiguration());
    assertSame(executor, sender.getRequestExecutor());

    // The second field is null here; the test only checks that the emitter keeps this same
    // instance.
    FinancialConnectionsEventContext context = new FinancialConnectionsEventContext("pk", null);
    Logger logger = new Logger();
    // EmptyCoroutineContext.INSTANCE is a singleton, so assertSame on getWorkContext confirms that
    // the fourth provider's value reached the work-context slot.
    FinancialConnectionsEventEmitter emitter = FinancialConnectionsEventEmitter_Factory.create(
        () -> context, () -> sender, () -> logger, () -> EmptyCoroutineContext.INSTANCE).get();
    assertSame(context, emitter.getEventContext());
    assertSame(sender, emitter.getAnalyticsSender());
    assertSame(logger, emitter.getLogger());
    assertSame(EmptyCoroutineContext.INSTANCE, emitter.getWorkContext());
  }

  @Test
  public void providersAreReadOnEachGet() {
    // The AtomicReference lets the provider lambda return whatever configuration is current at
    // each get call.
    AtomicReference<FinancialConnectionsSheetConfiguration> current = new AtomicReference<>(config);
    Factory<ApiConfiguration.State> factory =
        FinancialConnectionsSheetConfigurationModule_ProvidesApiConfigurationFactory.create(current::get);
    // This first get reads the original configuration. Its result is discarded because only the
    // second read is checked.
    factory.get();
    // If the factory cached its first result, the next get would still report pk and acct instead
    // of pk2 and null.
    current.set(new FinancialConnectionsSheetConfiguration("pk2", null));
    assertEquals(new ApiConfiguration.State("pk2", null), factory.get());
  }
}
