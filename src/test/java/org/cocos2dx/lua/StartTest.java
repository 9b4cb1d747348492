package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import stubs.backend.BackendServer;

public class StartTest extends GameTestBase {

    @Test
    public void startInitsTheSdkAgainstTheBackend() throws Exception {
        launch();
        assertEquals("", waitLua(0));
        assertFalse(BackendServer.callsTo("/sdk/init.do").isEmpty());
    }
}
