package privono.com.ui.activity;

import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * Mutable holder of a file count and size, two flags and a path set; ProtectPathsRunnable edits it
 * in place.
 */
public class ProtectState {
    public long filesCount;
    public long filesSize;
    public boolean dirty;
    public boolean pendingSync;
    public final HashSet<String> paths = Sets.newHashSet();
}
