/*
 * Fans activity lifecycle events and activity results out to every registered listener, in
 * registration order. It is a lazily created singleton: the activity calls it, and the ad and game
 * helpers register with it. Adding null or an instance already present is ignored, and removal is
 * likewise guarded against null and absent listeners.
 */
package com.lorsavan.unityplugin;

import android.content.Intent;

import java.util.ArrayList;

public class LifeCycleEnventsDispatcher {
    /**
     * Insertion order is the call order. Listeners must not add or remove themselves from inside a
     * callback, because changing an ArrayList while the for-each loop walks it throws
     * ConcurrentModificationException.
     */
    private ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    private static LifeCycleEnventsDispatcher instance = null;
    public static LifeCycleEnventsDispatcher getInstance() {
        if(instance == null) {
            instance = new LifeCycleEnventsDispatcher();
        }
        return instance;
    }

    /**
     * contains compares by equals, so registering the same instance twice still leaves a single
     * entry.
     */
    public void addListener(LifeCycleListener listener) {
        if(listener != null ) {
            if(!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(LifeCycleListener listener) {
        if(listener != null) {
            if(listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void onStart() {
        for(LifeCycleListener listener : listeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for(LifeCycleListener listener : listeners) {
            listener.onResume();
        }
    }

    public void onPause(){
        for(LifeCycleListener listener : listeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for(LifeCycleListener listener : listeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for(LifeCycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    /**
     * Every listener receives every result regardless of request code, so each one must filter by
     * requestCode itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(LifeCycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
