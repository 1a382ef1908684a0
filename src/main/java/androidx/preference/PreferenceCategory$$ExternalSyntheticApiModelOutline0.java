/*
 * Static factory methods that each pass their arguments unchanged to one Android platform
 * constructor and return the new object. The class holds no state, and its methods do not depend
 * on one another or on call order.
 */
package androidx.preference;

import android.content.res.loader.ResourcesLoader;
import android.crypto.hpke.Message;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.webkit.TracingConfig;

import dalvik.system.DelegateLastClassLoader;

public final /* synthetic */ class PreferenceCategory$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ ResourcesLoader newResourcesLoader() {
        return new ResourcesLoader();
    }

    /**
     * This method does no copying or checking of either byte array; both go straight to the
     * Message constructor.
     */
    public static /* synthetic */ Message newMessage(byte[] message, byte[] associatedData) {
        return new Message(message, associatedData);
    }

    public static /* synthetic */ MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static /* synthetic */ Binder newBinder(String name) {
        return new Binder(name);
    }

    public static /* synthetic */ TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    /**
     * The parent argument becomes the new loader's parent.
     */
    public static /* synthetic */ DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * This method and the next have empty bodies, so calling them has no effect.
     */
    public static /* synthetic */ void noOpVoid() {
    }

    public static /* synthetic */ void noOpMarker() {
    }
}
