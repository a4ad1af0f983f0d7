package privono.com.ws.uploadpath;

import org.ksoap2.serialization.KvmSerializable;

/**
 * Abstract supertype for this service's types; adds nothing beyond interface KvmSerializable.
 */
public abstract class PhyPathBase extends Object implements KvmSerializable {
}
