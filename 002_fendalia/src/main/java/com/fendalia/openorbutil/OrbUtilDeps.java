package com.fendalia.openorbutil;

/**
 * Class OrbUtilDeps is referenced so that the ORB-utility classes are
 * kept together with the programs that use them; it has no members.
 */
public class OrbUtilDeps
{
}
