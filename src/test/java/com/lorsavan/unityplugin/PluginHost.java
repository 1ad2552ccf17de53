package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.lorsavan.unityplugin.inappbilling.InAppBillingUtils;
import com.unity3d.player.UnityPlayer;
import com.vungle.warren.Vungle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the example: Android starts MyActivety, the Play Store
 * answers billing, and Unity reads the messages that the plugin sends it.
 */
class PluginHost {
    /**
     * Static singletons outlive a test, so each start begins with none.
     */
    static void reset() throws Exception {
        Class<?>[] classes = {LifeCycleEnventsDispatcher.class, ScreenADUtils.class, GameCenterUtils.class,
                InAppBillingUtils.class, UtilsForUnity.class, UnityPlayer.class, MobileAds.class, Chartboost.class,
                Vungle.class, GoogleSignIn.class, Games.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Primitive fields can't be set to null, so they keep whatever the last test left.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(null);
                // Collections and maps are emptied in place because their fields may be final.
                // Other final fields keep their value.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * A store with two products, as the Play Store app would list them.
     */
    static BillingStore store() {
        BillingStore store = new BillingStore(RuntimeEnvironment.getApplication());
        store.list("gems", "Gems", "A bag of gems", "$0.99");
        store.list("YOUR_UNCONSUMABLE_ITEM_ID", "No ads", "Removes the ads", "$1.99");
        return store;
    }

    /**
     * Starts the game as Android does, with the store, when given, bound as the billing service.
     */
    static MyActivety start(BillingStore store) throws Exception {
        reset();
        if (store != null) {
            // Registered under the Play Store's package, so IabHelper's explicit bind reaches the
            // store. Without a store, bindService fails and billing setup reports unavailable.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        }
        MyActivety activity = Robolectric.buildActivity(MyActivety.class).setup().get();
        // Runs work posted while the activity started, such as the billing setup callback. The log
        // is then cleared, so unity() sees only messages sent after start.
        idle();
        ShadowLog.clear();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until done holds, for work that runs on other threads.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        idle();
        // At most 1000 tries 5 ms apart, about 5 seconds. It then returns without failing, and the
        // caller's assert shows what did arrive.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            idle();
        }
    }

    /**
     * The store's purchase screen runs and its answer goes back to the activity.
     */
    static void answerPurchaseScreen(MyActivety activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        BillingStore.PurchaseScreen screen = Robolectric.buildActivity(BillingStore.PurchaseScreen.class, started.intent)
                .create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Every message that Unity has received, as GameObject.method(message).
     */
    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        // The plugin's messages to Unity are read back from the log under the tag Unity.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
