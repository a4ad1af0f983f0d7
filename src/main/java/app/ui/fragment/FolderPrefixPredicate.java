/*
 * Guava predicate that accepts a path lying strictly inside the given folder, by matching folder
 * plus separator as a prefix; for folder /sd/a it accepts /sd/a/b but not /sd/a or /sd/ab.
 */
package app.ui.fragment;

import com.google.common.base.Predicate;

import java.io.File;

class FolderPrefixPredicate implements Predicate {
    final ProtectFilesAdapter owner;
    final String folder;
    String prefix;

    FolderPrefixPredicate(ProtectFilesAdapter owner, String folder) {
        this.owner = owner;
        this.folder = folder;
        this.prefix = folder + File.separator;
    }

    @Override
    public boolean apply(Object input) {
        return isInFolder((String) input);
    }

    public boolean isInFolder(String item) {
        return item.startsWith(prefix);
    }
}
