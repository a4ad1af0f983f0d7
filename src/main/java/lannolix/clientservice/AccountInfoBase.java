package lannolix.clientservice;

import org.ksoap2.serialization.KvmSerializable;

/**
 * Abstract supertype for AccountInfo; declares nothing beyond interface KvmSerializable.
 */
public abstract class AccountInfoBase extends Object implements KvmSerializable {
}
