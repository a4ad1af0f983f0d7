/*
 * A Guava Function that turns each server SystemNameWrapper into a top-level System entry for the
 * loader's listing.
 */
package app.ui.fragment;

import privono.com.model.CloudFileWrapper;
import privono.com.model.CloudFileWrapper.ElementType;
import lannolix.clientservice.SystemNameWrapper;

import com.google.common.base.Function;

class SystemItemMapper implements Function {

    final CloudFileLoader loader;

    SystemItemMapper(CloudFileLoader loader) {
        this.loader = loader;
    }

    @Override
    public Object apply(Object item) {
        return toCloudFile(item);
    }

    public CloudFileWrapper toCloudFile(Object wrapped) {
        // The assert is checked only when assertions are enabled. Otherwise a wrong type fails at
        // the cast.
        assert wrapped instanceof SystemNameWrapper;
        SystemNameWrapper wrapper = (SystemNameWrapper)wrapped;
        // The system name serves as both the display name and the path, so the top-level path of a
        // system is its own name.
        return new CloudFileWrapper(ElementType.System, wrapper.systemName, wrapper.systemName);
    }
}
