// Stand-in for OpenORB's org.openorb.orb.corbaloc.CorbalocService: written for this project from
// the calls in com.fendalia.openorbutil.OrbManager, run on JacORB; not the OpenORB library.
package org.openorb.orb.corbaloc;

/**
 * The ORB's "CorbalocService" initial reference: makes objects reachable
 * as "corbaloc:iiop:1.2@host:port/name".
 */
public interface CorbalocService extends org.omg.CORBA.Object
{
    /**
     * Registers an object under the given corbaloc key.
     * @param name the key (RFC 2396 encoded).
     * @param obj the object.
     */
    void put(String name, org.omg.CORBA.Object obj);
}
