/*
 * Checks, under Robolectric, that bringing MyActivety up makes it UnityPlayer.currentActivity, and
 * that a listener added to LifeCycleEnventsDispatcher hears the activity's start, resume, result,
 * pause, stop and destroy in that order. The host is reset first. The listener then records each
 * callback as a string, and the controller drives the activity through its whole life.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void lifecycleAndResultsReachTheDispatchersListeners() throws Exception {
        PluginHost.reset();
        final List<String> events = new ArrayList<String>();
        LifeCycleEnventsDispatcher.getInstance().addListener(new LifeCycleListener() {
            public void onStart() { events.add("start"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
            }
        });
        // setup() runs create, start and resume, and these give the first two expected events.
        ActivityController<MyActivety> controller = Robolectric.buildActivity(MyActivety.class).setup();
        assertSame(controller.get(), UnityPlayer.currentActivity);
        Intent picker = new Intent(Intent.ACTION_PICK);
        controller.get().startActivityForResult(picker, 7);
        // Activity.RESULT_OK is -1, so a result for request code 7 is recorded as "result 7 -1".
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("start", "resume", "result 7 -1", "pause", "stop", "destroy"), events);
    }
}
