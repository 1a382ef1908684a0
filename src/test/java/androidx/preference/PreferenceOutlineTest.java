/*
 * Checks under Robolectric that the factory helpers it calls on
 * PreferenceCategory$$ExternalSyntheticApiModelOutline0 pass their arguments straight into the
 * platform objects they build. The two byte arrays come back as the Message's encapsulated part
 * and ciphertext, the RemoteUserInfo equals one built directly from the same arguments, and the
 * class loader keeps the given parent.
 */
package androidx.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.crypto.hpke.Message;
import android.media.session.MediaSessionManager.RemoteUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceOutlineTest {

  @Test
  public void constructorsForwardTheirArguments() {
    byte[] first = {1, 2};
    byte[] second = {3};
    Message message = PreferenceCategory$$ExternalSyntheticApiModelOutline0.newMessage(first, second);
    assertArrayEquals(first, message.getEncapsulated());
    assertArrayEquals(second, message.getCiphertext());

    RemoteUserInfo info = PreferenceCategory$$ExternalSyntheticApiModelOutline0.newRemoteUserInfo("p", 7, 9);
    assertEquals(new RemoteUserInfo("p", 7, 9), info);

    // The parent is the only thing checked, because the dex path is a placeholder that is never
    // loaded.
    ClassLoader parent = getClass().getClassLoader();
    assertSame(parent, PreferenceCategory$$ExternalSyntheticApiModelOutline0
        .newDelegateLastClassLoader("/none.dex", parent).getParent());
  }
}
