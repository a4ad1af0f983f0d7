package privono.com.ui.activity;

import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * Mutable state shared through stateFragment; paths is final, so it is only changed in place.
 */
public class ProtectState {
    public long lastUpdateTime;
    public long lastCheckTime;
    public boolean dirty;
    public boolean pendingSync;
    public final HashSet paths = Sets.a();
}
