/*
 * Requests a token with genToken and checks what it leaves behind: the userName sent to genGtoken
 * and the encrypted token kept in preferences and in WearUtils.gToken. The two socket.io addresses
 * must be stored encrypted as well, and both sockets, the relay and the account check must be
 * reached. The callback result is awaited first and everything after it is read back from
 * preferences or StandIns.
 */
package com.allania.lvs.connect.util;

import static com.allania.lvs.connect.util.StartUpApiTest.app;
import static com.allania.lvs.connect.util.StartUpApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allania.lvs.connect.AppTest;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import standin.StandIns;

/** genGtoken: tokens kept (encrypted with the stored key), relay and both socket.io servers connected. */
public class TokenUtilsTest extends AppTest {

    @Test
    public void genTokenStoresTheTokensAndConnectsRelayAndSocketIo() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The callback may run off the test thread, so the result goes into an AtomicReference,
        // null until it arrives.
        TokenUtils.genToken("someone@stand.in", "0", "", null, (ok, msg) -> result.set(ok));
        await("the genGtoken reply", () -> result.get() != null);
        assertTrue(result.get());
        assertEquals("someone@stand.in", StandIns.api.waitFor("/api/connect/genGtoken", 1000).param("userName"));

        // The token's key is used as written, while the socket keys below go through
        // WearUtils.encode.
        String gToken = SPUtils.get(app(), "gen_token_Key", "");
        assertEquals(gToken, WearUtils.gToken);
        // The decrypted token must be exactly 32 lowercase hex characters.
        assertTrue(AESUtil.decryptWithStoredKey(gToken).matches("[0-9a-f]{32}"));
        assertEquals(StandIns.logSocket.url(), AESUtil.decryptWithStoredKey(
                SPUtils.get(app(), WearUtils.encode("socket_io_url_key"), "")));
        assertEquals(StandIns.uidSocket.path(), AESUtil.decryptWithStoredKey(
                SPUtils.get(app(), WearUtils.encode("uid_socket_io_path_key"), "")));
        assertTrue(StandIns.logSocket.waitForApp(10000));
        assertTrue(StandIns.uidSocket.waitForApp(10000));
        // The relay connection is matched by the current app's uid, so connections from earlier
        // apps of the JVM don't count.
        await("the relay connection", () -> StandIns.relay.appConnections().stream()
                .anyMatch(c -> app().uid.equals(c.uid())));
        StandIns.api.waitFor("/connect/account/checkAccountInfo", 5000);
    }
}
