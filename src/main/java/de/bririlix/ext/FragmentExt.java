/*
 * Ties a consent-change callback to a fragment's view lifecycle. listenToConsentChanges registers
 * a local observer with the consent preferences and keeps the returned listener in a shared
 * mutable box. It also moves that observer onto each new view lifecycle owner the fragment
 * publishes. A consent change unregisters the listener and posts the callback onto the fragment's
 * view, and the current view's ON_DESTROY also unregisters it.
 */
package de.bririlix.ext;

import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import de.bririlix.listener.PreferenceListener;
import de.bririlix.prefs.ConsentPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FragmentExt {
    public static final void listenToConsentChanges(final Fragment fragment, final ConsentPreferences prefs, final Function0<Unit> onConsentChange) {
        Intrinsics.checkNotNullParameter(fragment, "$this$listenToConsentChanges");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        Intrinsics.checkNotNullParameter(onConsentChange, "onConsentChange");
        // Ref boxes let the local class and the anonymous observer reassign these captured values,
        // since Java only lets them capture effectively final locals.
        final Ref.ObjectRef lastOwner = new Ref.ObjectRef<LifecycleOwner>();
        lastOwner.element = null;
        final Ref.ObjectRef listener = new Ref.ObjectRef<SharedPreferences.OnSharedPreferenceChangeListener>();
        listener.element = null;
        // Drops the preference listener once consent changes or the view lifecycle ends.
        final class ConsentLifecycleObserver implements LifecycleObserver, PreferenceListener {
            ConsentLifecycleObserver() {
            }

            /**
             * The box is cleared after unregistering, so whichever of onChanged or onDestroy runs
             * second does not reuse the old listener.
             */
            private final void unregisterPreferenceListener() {
                prefs.unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) listener.element);
                listener.element = null;
            }

            @Override
            public void onChanged() {
                // Unregistering happens even when there is no view, and then the callback is not
                // scheduled at all.
                unregisterPreferenceListener();
                View view = fragment.getView();
                if (view != null) {
                    // Posting runs the callback later from the view's message queue instead of
                    // inside the preference-change dispatch.
                    view.post(new Runnable() {
                        @Override
                        public final void run() {
                            onConsentChange.invoke();
                        }
                    });
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Keep
            public final void onDestroy() {
                unregisterPreferenceListener();
            }
        }

        final ConsentLifecycleObserver lifecycleObserver = new ConsentLifecycleObserver();
        // This returned listener is what unregisterPreferenceListener later hands back to prefs.
        listener.element = prefs.registerListener(lifecycleObserver);
        // Lifecycle tracking is set up only when prefs.isStateSaved() returns false. Otherwise,
        // only a consent change unregisters the listener.
        if (!prefs.isStateSaved()) {
            // The fragment itself is the owner here, so this observation outlives each view, and
            // every recreated view publishes a new owner.
            fragment.getViewLifecycleOwnerLiveData().observe(fragment, new Observer<LifecycleOwner>() {
                @Override
                public final void onChanged(LifecycleOwner it) {
                    Lifecycle lifecycle;
                    LifecycleOwner lifecycleOwner = (LifecycleOwner) lastOwner.element;
                    if (lifecycleOwner != null && (lifecycle = lifecycleOwner.getLifecycle()) != null) {
                        lifecycle.removeObserver(lifecycleObserver);
                    }
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    it.getLifecycle().addObserver(lifecycleObserver);
                    // The owner is remembered so the next emitted owner can detach the observer
                    // from this lifecycle first.
                    lastOwner.element = it;
                }
            });
        }
    }
}
