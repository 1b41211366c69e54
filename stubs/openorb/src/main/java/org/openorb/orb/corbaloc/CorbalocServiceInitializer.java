// Stand-in for OpenORB's corbaloc service set-up: written for this project from the calls in
// com.fendalia.openorbutil.OrbManager, run on JacORB; not the OpenORB library.
package org.openorb.orb.corbaloc;

import java.nio.charset.StandardCharsets;

import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * ORB initializer (named in an "org.omg.PortableInterceptor.ORBInitializerClass."
 * property) that registers the "CorbalocService" initial reference.  Each
 * 'put()' maps the (RFC 2396 encoded) key to the object with JacORB's
 * 'ORB.addObjectKey()', so "corbaloc:iiop:1.2@host:port/key" reaches the
 * object.
 */
public class CorbalocServiceInitializer extends LocalObject implements ORBInitializer
{
    public void pre_init(ORBInitInfo info)
    {
        try
        {
            info.register_initial_reference("CorbalocService",new ServiceImpl());
        }
        catch(org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName ex)
        {     //already registered
        }
    }

    public void post_init(ORBInitInfo info)
    {
    }

    /** The local CorbalocService object. */
    static class ServiceImpl extends LocalObject implements CorbalocService
    {
        public void put(String name, org.omg.CORBA.Object obj)
        {     //JacORB matches the key of a corbaloc URL after undoing its "%XX" escapes
            ((org.jacorb.orb.ORB)((org.omg.CORBA.portable.ObjectImpl)obj)._orb()).addObjectKey(
                              java.net.URLDecoder.decode(name,StandardCharsets.UTF_8),obj);
        }
    }
}
