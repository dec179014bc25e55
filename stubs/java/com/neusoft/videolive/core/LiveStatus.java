// Stand-in for the video-live SDK's LiveStatus (com.neusoft.videolive.core, not served here): join state and the other users in the room.
package com.neusoft.videolive.core;

import java.util.LinkedHashSet;
import java.util.Set;

public class LiveStatus {
    private boolean joined;
    private final Set<Integer> remoteUids = new LinkedHashSet<Integer>();

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public Set<Integer> getRemoteUids() {
        return remoteUids;
    }
}
