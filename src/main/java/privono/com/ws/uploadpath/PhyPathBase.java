package privono.com.ws.uploadpath;

import org.ksoap2.a.e;

/**
 * Abstract supertype for this service's types; adds nothing beyond interface e.
 */
public abstract class PhyPathBase extends Object implements e {
}
