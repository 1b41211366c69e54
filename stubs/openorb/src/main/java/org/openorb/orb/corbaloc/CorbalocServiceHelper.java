// Stand-in for OpenORB's org.openorb.orb.corbaloc.CorbalocServiceHelper: written for this project
// from the calls in com.fendalia.openorbutil.OrbManager, run on JacORB; not the OpenORB library.
package org.openorb.orb.corbaloc;

import org.omg.CORBA.BAD_PARAM;

/**
 * Helper for CorbalocService references.
 */
public class CorbalocServiceHelper
{
    /**
     * Narrows a reference to a CorbalocService (as resolved via
     * "resolve_initial_references("CorbalocService")").
     * @param obj the reference, or null.
     * @return the CorbalocService, or null if 'obj' is null.
     * @throws BAD_PARAM if the reference is not a CorbalocService.
     */
    public static CorbalocService narrow(org.omg.CORBA.Object obj)
    {
        if(obj == null || obj instanceof CorbalocService)
            return (CorbalocService)obj;
        throw new BAD_PARAM("Not a CorbalocService:  " + obj);
    }
}
