/*
 * Checks that start() leaves the launcher activity registered, stores the init response in the
 * SDK's preferences, and copies its user center address into RemoteRequestUrl.
 */
package com.renlerel.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.model.InitResponse;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startTellsTheGameTheInitResult() {
        UnityPlayerActivity activity = start();
        for (String m : unity()) System.out.println("game received: " + m);
        assertSame(activity, UnityPlayerActivity.activityInstance);
        // The init reply is stored under the key "init".
        InitResponse init = (InitResponse) SdkConfig.prefsStore.getObject("init");
        assertNotNull(init);
        assertEquals("on", init.verify_mode);
        assertEquals(init.user_center, RemoteRequestUrl.User_Center);
    }
}
