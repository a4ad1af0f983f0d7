package app.ui.fragment;

import com.google.common.base.Predicate;

import java.io.File;

class FolderPrefixPredicate implements Predicate {
    final ProtectFilesAdapter owner;
    final String folder;
    String prefix;

    FolderPrefixPredicate(ProtectFilesAdapter owner, String folder2) {
        this.owner = owner;
        this.folder = folder2;
        // The trailing separator keeps "/a/bc" from counting as inside "/a/b".
        this.prefix = folder2 + File.separator;
    }

    @Override
    public boolean apply(Object arg0) {
        return isInFolder((String) arg0);
    }

    public boolean isInFolder(String item) {
        return item.startsWith(prefix);
    }
}
