/*
 * Guava predicate that accepts a path string beginning with the stored prefix; removeDescendants
 * in ProtectFilesAdapter passes a folder path ending in the separator, so only that folder's
 * descendants match.
 */
package app.ui.fragment;

import com.google.common.base.Predicate;

class ChildPathPredicate implements Predicate {
    final ProtectFilesAdapter owner;
    final String prefix;

    ChildPathPredicate(ProtectFilesAdapter owner, String prefix) {
        this.owner = owner;
        this.prefix = prefix;
    }

    @Override
    public boolean apply(Object input) {
        return isUnderPrefix((String) input);
    }

    public boolean isUnderPrefix(String pathItem) {
        return pathItem.startsWith(prefix);
    }
}
