package privono.com.ws.encryption;

import org.ksoap2.serialization.KvmSerializable;

/**
 * Abstract supertype for this service's types; declares nothing beyond interface KvmSerializable.
 */
public abstract class EncKeyBase extends Object implements KvmSerializable {
}
