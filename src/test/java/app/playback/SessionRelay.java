/*
 * Makes framework MediaSession and MediaController objects in one Robolectric process reach each
 * other by replacing their binders with dynamic proxies. The session's binder proxy catches
 * setMetadata and setPlaybackState and pushes each value into every registered controller's
 * shadow, firing its change callbacks. A controller's binder proxy sends transport calls through
 * deliver, which invokes the session's callback stub by reflection. Both sides share the static
 * sessions map, so either may come first: controllers built before attach register themselves and
 * get the published values at attach, and later ones are seeded in their constructor.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the platform's media session service, which Robolectric leaves out (its
 * sessions and controllers talk to empty binders). Once a session is attached, a command sent
 * through any MediaController of it reaches the session's callback the way the system delivers
 * it, and the metadata and playback state the session publishes reach its controllers.
 * The test class needs {@code @Config(shadows = SessionRelay.RelayedController.class)}.
 */
public final class SessionRelay {

    /**
     * One record per session token: session stays null until attach, metadata and state hold the
     * last published values, and controllers lists every controller built for the token.
     */
    static final class Session {
        MediaSession session;
        MediaMetadata metadata;
        PlaybackState state;
        final List<MediaController> controllers = new ArrayList<>();
    }

    /**
     * Keys compare by reference, so a controller finds the record only when its token is the very
     * object the session returned.
     */
    static final Map<MediaSession.Token, Session> sessions = new IdentityHashMap<>();

    private SessionRelay() {
    }

    /**
     * Get or create, so a controller registering before attach and the session attaching later
     * share one record.
     */
    static Session of(MediaSession.Token token) {
        Session s = sessions.get(token);
        if (s == null) {
            s = new Session();
            sessions.put(token, s);
        }
        return s;
    }

    /** Joins the session to the relay: what it publishes from now on reaches its controllers. */
    public static void attach(MediaSessionCompat compat) {
        // The compat session wraps a framework session, which is what the binder replacement below
        // needs.
        final MediaSession session = (MediaSession) compat.getMediaSession();
        final Session s = of(session.getSessionToken());
        s.session = session;
        // What the session published before it joined.
        Object impl = ReflectionHelpers.getField(compat, "mImpl");
        MediaMetadataCompat metadata = ReflectionHelpers.getField(impl, "mMetadata");
        PlaybackStateCompat state = ReflectionHelpers.getField(impl, "mPlaybackState");
        s.metadata = metadata == null ? null : (MediaMetadata) metadata.getMediaMetadata();
        s.state = state == null ? null : (PlaybackState) state.getPlaybackState();
        // Existing controllers get the current values without change callbacks, matching what a
        // new controller sees in its constructor.
        for (MediaController c : s.controllers) {
            ShadowMediaController shadow = Shadow.extract(c);
            shadow.setMetadata(s.metadata);
            shadow.setPlaybackState(s.state);
        }
        // Replaces the session's binder, so later publishes land here; every other binder call
        // does nothing and returns a default.
        ReflectionHelpers.setField(session, "mBinder", proxy(ISession.class, (method, args) -> {
            if (method.getName().equals("setMetadata")) {
                s.metadata = (MediaMetadata) args[0];
                for (MediaController c : s.controllers) {
                    ShadowMediaController shadow = Shadow.extract(c);
                    shadow.setMetadata(s.metadata);
                    shadow.executeOnMetadataChanged(s.metadata);
                }
            } else if (method.getName().equals("setPlaybackState")) {
                s.state = (PlaybackState) args[0];
                for (MediaController c : s.controllers) {
                    ShadowMediaController shadow = Shadow.extract(c);
                    shadow.setPlaybackState(s.state);
                    shadow.executeOnPlaybackStateChanged(s.state);
                }
            }
            return null;
        }));
    }

    interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            // Proxy passes null args for a method with no parameters, so an empty array lets
            // handlers read args.length safely.
            Object result = handler.handle(method, args == null ? new Object[0] : args);
            // Returning null for a primitive return type would make the proxy throw, so nulls
            // there are replaced: false for boolean, 0L for long, null for void, and Integer 0 for
            // any other.
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            if (method.getReturnType() == boolean.class) return false;
            if (method.getReturnType() == long.class) return 0L;
            if (method.getReturnType() == void.class) return null;
            return 0;
        });
    }

    /** Delivers one controller command to the session's callback, as the system does. */
    static Object deliver(Context context, MediaSession.Token token, Method method, Object[] args) throws Exception {
        String name = method.getName();
        // Answered before the session lookup, so it works even when no session has attached.
        if (name.equals("getPackageName")) return context.getPackageName();
        Session s = sessions.get(token);
        // Before attach, commands are dropped and return null.
        if (s == null || s.session == null) return null;
        // mCbStub is the session's callback binder; each of its methods takes package, pid and uid
        // before its own arguments.
        Object callback = ReflectionHelpers.getField(s.session, "mCbStub");
        String pkg = context.getPackageName();
        if (name.equals("sendMediaButton")) {
            // args[1] is the key event; it is wrapped in a media button intent the way the system
            // hands buttons to the session.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
            call(callback, "onMediaButtonFromController", pkg, button);
            return true;
        }
        String target;
        switch (name) {
            case "play": target = "onPlay"; break;
            case "pause": target = "onPause"; break;
            case "stop": target = "onStop"; break;
            case "next": target = "onNext"; break;
            case "previous": target = "onPrevious"; break;
            case "seekTo": target = "onSeekTo"; break;
            case "sendCustomAction": target = "onCustomAction"; break;
            case "sendCommand": target = "onCommand"; break;
            default: return null;
        }
        // args[0] is dropped and call supplies package, pid and uid itself; for example, seekTo
        // with arguments (pkg, 5000) becomes onSeekTo(pkg, pid, uid, 5000).
        Object[] rest = new Object[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        call(callback, target, pkg, rest);
        return null;
    }

    static void call(Object callback, String name, String pkg, Object... rest) throws Exception {
        for (Method m : callback.getClass().getMethods()) {
            // Methods are matched by name and by a count of rest plus three; the first match is
            // used, and argument types are not compared.
            if (m.getName().equals(name) && m.getParameterCount() == rest.length + 3) {
                Object[] all = new Object[rest.length + 3];
                all[0] = pkg;
                all[1] = Process.myPid();
                all[2] = Process.myUid();
                System.arraycopy(rest, 0, all, 3, rest.length);
                m.invoke(callback, all);
                return;
            }
        }
        // Throws when the stub has no matching method, so a missing callback fails loudly instead
        // of being skipped.
        throw new IllegalStateException("no " + name);
    }

    /** Gives every MediaController the relay as its line to the session. */
    @Implements(MediaController.class)
    public static class RelayedController extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(final Context context, final MediaSession.Token token) {
            // The superclass constructor runs first; then the controller's binder is replaced so
            // its transport calls go to deliver.
            super.__constructor__(context, token);
            ReflectionHelpers.setField(controller, "mSessionBinder", proxy(ISessionController.class,
                    (method, args) -> deliver(context, token, method, args)));
            Session s = of(token);
            // Registered so later publishes reach it; it is seeded with current values without
            // firing callbacks.
            s.controllers.add(controller);
            if (s.metadata != null) setMetadata(s.metadata);
            if (s.state != null) setPlaybackState(s.state);
        }
    }
}
