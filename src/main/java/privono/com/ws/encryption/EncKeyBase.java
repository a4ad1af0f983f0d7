package privono.com.ws.encryption;

import org.ksoap2.a.e;

/**
 * Abstract supertype for this service's types; declares nothing beyond interface e.
 */
public abstract class EncKeyBase extends Object implements e {
}
