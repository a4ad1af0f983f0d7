/*
 * A Guava Function that turns each server FileInfo into a CloudFileWrapper. Child paths are built
 * by joining the owning loader's current path with the entry name.
 */
package app.ui.fragment;

import privono.com.model.CloudFileWrapper;
import privono.com.model.CloudFileWrapper.ElementType;
import lannolix.clientservice.FileInfo;
import lannolix.clientservice.FileItemType;

import com.google.common.base.Function;

class FileItemMapper implements Function {

    final CloudFileLoader loader;
    final String systemName;

    FileItemMapper(CloudFileLoader loader, String systemName) {
        this.loader = loader;
        this.systemName = systemName;
    }

    @Override
    public Object apply(Object item) {
        return toCloudFile(item);
    }

    public CloudFileWrapper toCloudFile(Object wrapped) {
        // The assert is checked only when assertions are enabled. Otherwise a wrong type fails at
        // the cast with a ClassCastException.
        assert wrapped instanceof FileInfo;
        FileInfo fileInfo = (FileInfo)wrapped;
        // Folders carry only a name and a path. Files also carry the system name, backup date,
        // size and file id.
        return fileInfo.type == FileItemType.Folder ?
                new CloudFileWrapper(ElementType.Folder, fileInfo.name, CloudFileWrapper.concatPath(loader.path, fileInfo.name)) :
                new CloudFileWrapper(ElementType.File, fileInfo.name,  CloudFileWrapper.concatPath(loader.path, fileInfo.name),
                        systemName, fileInfo.backupDate, fileInfo.fileSize, fileInfo.fileId);
    }
}
