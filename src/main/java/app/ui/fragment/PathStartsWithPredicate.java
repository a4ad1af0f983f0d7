/*
 * Guava predicate accepting a selected path that is a strict ancestor of the stored path: for a
 * stored /sd/a/b it accepts /sd/a and /sd/a/, but not /sd/a/b itself or /sd/ab.
 */
package app.ui.fragment;

import com.google.common.base.Predicate;

import java.io.File;

class PathStartsWithPredicate implements Predicate {
    final ProtectFilesAdapter owner;
    final String prefix;

    PathStartsWithPredicate(ProtectFilesAdapter owner, String prefix) {
        this.owner = owner;
        this.prefix = prefix;
    }

    @Override
    public boolean apply(Object input) {
        return matches((String) input);
    }

    public boolean matches(String pathItem) {
        // Only a whole path component counts as an ancestor
        return prefix.startsWith(pathItem.endsWith(File.separator) ? pathItem : pathItem + File.separator);
    }
}
