/*
 * Tests the dispatcher's queueing and expiry rules directly. An inline executor makes dispatch run
 * synchronously, the clock is read from the mutable now field, and a callback records every
 * dispatched message whether or not a listener is present. It also checks how
 * BackgroundHandlerStartDecision.manifestValue turns a manifest value into a Boolean or null.
 */
package io.flutter.plugins.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingRulesTest {
  private long now;
  private final List<String> everyMessage = new ArrayList<>();
  private final List<String> received = new ArrayList<>();
  private final FlutterFirebaseRemoteMessageDispatcher.Listener listener =
      m -> received.add(m.getMessageId());
  private final FlutterFirebaseRemoteMessageDispatcher dispatcher =
      new FlutterFirebaseRemoteMessageDispatcher(
          Runnable::run, () -> now, m -> everyMessage.add(m.getMessageId()));

  @Test
  public void queueIsHeldUntilListenerAndKeepsNewestFifty() {
    // 51 messages arrive with no listener. All of them reach the every-message callback, but only
    // the newest 50 stay queued, so m1 is dropped and delivery starts at m2.
    dispatchAll(1, 51);
    assertEquals(51, everyMessage.size());
    dispatcher.addListener(listener);
    assertEquals(50, received.size());
    assertEquals("m2", received.get(0));
    assertEquals("m51", received.get(49));
  }

  @Test
  public void messageExactlySixtySecondsOldIsStillDelivered() {
    dispatchAll(1, 1);
    now = 1;
    dispatchAll(2, 2);
    // m1 was queued at time 0 and m2 at time 1. At 60001, m1 is 60001 ms old and expires, while m2
    // is exactly 60000 ms old and is still delivered, so the age limit is inclusive.
    now = 60_001;
    dispatcher.addListener(listener);
    assertEquals(List.of("m2"), received);
  }

  @Test
  public void dropsAreLoggedOncePerStretchWithoutListener() {
    // Two messages overflow the 50-slot queue here but produce one log line. After a listener
    // comes and goes, 51 more messages overflow by one and log a second time.
    dispatchAll(1, 52);
    assertEquals(1, ShadowLog.getLogsForTag("FLTFireMsgDispatcher").size());
    dispatcher.addListener(listener);
    dispatcher.removeListener(listener);
    dispatchAll(53, 103);
    assertEquals(2, ShadowLog.getLogsForTag("FLTFireMsgDispatcher").size());
  }

  @Test
  public void manifestValueAcceptsBooleanOrItsText() {
    assertEquals(Boolean.FALSE, BackgroundHandlerStartDecision.manifestValue(false));
    assertEquals(Boolean.TRUE, BackgroundHandlerStartDecision.manifestValue("true"));
    assertEquals(Boolean.FALSE, BackgroundHandlerStartDecision.manifestValue("false"));
    // Text other than true or false gives null, and so does any non-Boolean, non-text value such
    // as an Integer.
    assertNull(BackgroundHandlerStartDecision.manifestValue("yes"));
    assertNull(BackgroundHandlerStartDecision.manifestValue(1));
  }

  private void dispatchAll(int first, int last) {
    for (int i = first; i <= last; i++) {
      dispatcher.dispatch(new RemoteMessage(MessagingReceiverTest.message("m" + i).getExtras()));
    }
  }
}
