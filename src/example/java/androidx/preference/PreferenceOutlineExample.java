/*
 * Calls each static helper of PreferenceCategory$$ExternalSyntheticApiModelOutline0 under
 * Robolectric and prints, for each call, the runtime class of the object it returned or the
 * throwable it raised. Every constructing helper goes through show, so a failing call is printed
 * and the next one still runs. Some lambdas print fields of the built object before handing it
 * back. The two void helpers are called directly, outside show.
 */
package androidx.preference;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls each outlined constructor on the SDK Robolectric runs and prints what it built. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceOutlineExample {

  /**
   * Catches Throwable, not just Exception, so a NoClassDefFoundError or NoSuchMethodError from a
   * class the running SDK lacks is printed as "threw" instead of failing the test. A null result
   * also ends up there, as the NullPointerException from getClass().
   */
  private static void show(String name, Callable<Object> call) {
    System.out.println(name);
    try {
      System.out.println("  built " + call.call().getClass().getName());
    } catch (Throwable t) {
      System.out.println("  threw " + t);
    }
  }

  @Test
  public void run() {
    show("newResourcesLoader()", PreferenceCategory$$ExternalSyntheticApiModelOutline0::newResourcesLoader);
    show("newMessage(\"hi\", \"ad\")", () -> {
      android.crypto.hpke.Message message = PreferenceCategory$$ExternalSyntheticApiModelOutline0.newMessage(
          "hi".getBytes(), "ad".getBytes());
      System.out.println("  encapsulated " + new String(message.getEncapsulated()) + ", ciphertext "
          + new String(message.getCiphertext()));
      return message;
    });
    show("newRemoteUserInfo(\"com.example\", 12, 34)", () -> {
      android.media.session.MediaSessionManager.RemoteUserInfo info =
          PreferenceCategory$$ExternalSyntheticApiModelOutline0.newRemoteUserInfo("com.example", 12, 34);
      System.out.println("  " + info.getPackageName() + " pid " + info.getPid() + " uid " + info.getUid());
      return info;
    });
    show("newBinder(\"example\")", () -> PreferenceCategory$$ExternalSyntheticApiModelOutline0.newBinder("example"));
    show("newTracingConfigBuilder().build()", () -> {
      android.webkit.TracingConfig config =
          PreferenceCategory$$ExternalSyntheticApiModelOutline0.newTracingConfigBuilder().build();
      System.out.println("  categories " + config.getPredefinedCategories() + ", mode " + config.getTracingMode());
      return config;
    });
    show("newDelegateLastClassLoader(\"/nonexistent.dex\", system)", () -> {
      ClassLoader parent = ClassLoader.getSystemClassLoader();
      ClassLoader loader = PreferenceCategory$$ExternalSyntheticApiModelOutline0.newDelegateLastClassLoader(
          "/nonexistent.dex", parent);
      System.out.println("  parent given: " + (loader.getParent() == parent));
      return loader;
    });
    // These run outside show, so an exception here ends the test before the final line prints.
    PreferenceCategory$$ExternalSyntheticApiModelOutline0.noOpVoid();
    PreferenceCategory$$ExternalSyntheticApiModelOutline0.noOpMarker();
    System.out.println("noOpVoid(), noOpMarker()\n  returned");
  }
}
