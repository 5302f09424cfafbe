/*
 * Stores a User through KVDB backed by Paper, reads it back, and removes it. The round trip checks
 * that scalar fields and a list survive serialization, and that removal clears both contains and
 * get.
 */
package cn.aldevia.common.db;

import cn.aldevia.kaichi.KaichiTestRunner;
import cn.aldevia.common.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stored session: a User written to Paper, read back, removed.
 */
@RunWith(KaichiTestRunner.class)
public class KVDBTest {

    @Test
    public void userRoundTripsAndIsRemoved() {
        // KVDB must be initialized with an application context and a storage implementation before
        // any other call.
        KVDB.init(RuntimeEnvironment.getApplication(), new PaperDBImpl());
        User user = new User();
        user.setAppId(42);
        user.setAuthKey("auth-key");
        user.setNickname("Lin");
        user.setTags(new ArrayList<>(Arrays.asList("a", "b")));

        KVDB.set("DB_KEY_USER_INSTANCE", user);
        assertTrue(KVDB.contains("DB_KEY_USER_INSTANCE"));
        User read = KVDB.get("DB_KEY_USER_INSTANCE");
        // The value read back is a different object from the one stored, so get returns a rebuilt
        // copy.
        assertNotSame(user, read);
        assertEquals(42, read.getAppId());
        assertEquals("auth-key", read.getAuthKey());
        assertEquals("Lin", read.getNickname());
        // List equality compares the elements in order, so the tags keep their order through
        // storage.
        assertEquals(Arrays.asList("a", "b"), read.getTags());

        KVDB.remove("DB_KEY_USER_INSTANCE");
        assertFalse(KVDB.contains("DB_KEY_USER_INSTANCE"));
        // After removal, get returns null for the key instead of throwing.
        assertNull(KVDB.get("DB_KEY_USER_INSTANCE"));
    }
}
