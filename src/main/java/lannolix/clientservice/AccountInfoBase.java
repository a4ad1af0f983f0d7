package lannolix.clientservice;

import org.ksoap2.a.e;

/**
 * Abstract supertype for AccountInfo; declares nothing beyond interface e.
 */
public abstract class AccountInfoBase extends Object implements e {
}
