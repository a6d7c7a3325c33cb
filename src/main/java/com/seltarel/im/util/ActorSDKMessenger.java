/*
 * Keeps the messenger, a map of known users and the signed-in uid in static fields shared by the
 * whole process. setUp fills them; before it runs, messenger() returns null and myUid() returns 0.
 */
package com.seltarel.im.util;

import com.seltarel.core.Messenger;
import com.seltarel.core.viewmodel.UserVM;

import java.util.HashMap;

/** The running messenger, the users it knows and the signed-in account. */
public class ActorSDKMessenger {
    private static Messenger messenger;
    private static final HashMap<Long, UserVM> users = new HashMap<>();
    private static long myUid;

    public static void setUp(Messenger messenger, UserVM me) {
        ActorSDKMessenger.messenger = messenger;
        myUid = me.getId();
        // The signed-in user goes into the map under its own id, so a lookup by myUid finds them
        // straight away.
        users.put(myUid, me);
    }

    public static Messenger messenger() {
        return messenger;
    }

    /**
     * The live map is returned itself, so whatever a caller puts into it is seen by every other
     * caller.
     */
    public static HashMap<Long, UserVM> users() {
        return users;
    }

    public static long myUid() {
        return myUid;
    }
}
