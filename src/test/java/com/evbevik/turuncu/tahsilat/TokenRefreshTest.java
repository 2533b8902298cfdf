/*
 * Launching the app asks for TokenService to be started, but Robolectric only records that intent,
 * so the test creates the service itself from it. It then waits until the session's token is one
 * data says was issued, and checks that a later TahsilatService call carries that token.
 */
package com.evbevik.turuncu.tahsilat;

import android.content.Intent;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.helper.TokenService;
import com.evbevik.turuncu.tahsilat.soap2.TahsilatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class TokenRefreshTest extends AppRun {

    @Test
    public void tokenServiceBroadcastFetchesATokenThatLaterCallsCarry() {
        launch();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TokenService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TokenService.class, started).create();
        waitUntil("a token", () -> data.tokens.contains(SessionStore.getInstance().getTokenState()));
        String token = SessionStore.getInstance().getTokenState();
        new TahsilatService().checkVersion("1.0", "Android");
        assertEquals(token, data.lastClientToken);
    }
}
