/*
 * Registers the server-connection settings in a CfgProperties set and exposes them as items for
 * the connection manager to read. All items are created in the constructor under one group
 * selection, with range validators on the two port numbers and the event-age value. The server
 * login is kept in a single "username,password" item that the getters split on every call, so a
 * changed setting takes effect without rebuilding anything.
 */
package com.fendalia.quakewatch.util;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.UtilFns;

import java.util.Vector;

/**
 * Class QWConnProperties holds the configuration items for the connection
 * to the QuakeWatch server:  server host and port, server login, client
 * host and port, the alternate-servers list and the maximum age of the
 * events requested from the server.
 */
public class QWConnProperties
{
    /** Default server port number. */
    public static final int DEF_SERVER_PORT = 39977;

    /** Host address of the server (empty for none; the alternate servers
        are used then). */
    public final CfgPropItem serverHostAddressProp;
    /** Port number of the server. */
    public final CfgPropItem serverPortNumberProp;
    /** Server login, as "username,password". */
    public final CfgPropItem serverLoginInfoProp;
    /** Host address for this client's CORBA endpoint (empty for default). */
    public final CfgPropItem clientHostAddressProp;
    /** Port number for this client's CORBA endpoint (0 for any). */
    public final CfgPropItem clientPortNumberProp;
    /** Alternate servers, as "host:port,host:port,...". */
    public final CfgPropItem alternateServersListProp;
    /** True to use the alternate servers. */
    public final CfgPropItem altServersEnabledFlagProp;
    /** True to keep the alternate-servers list (not replaced by the
        server's list). */
    public final CfgPropItem keepDefaultAltServersFlagProp;
    /** Maximum age (days) of the events requested from the server at
        start-up. */
    protected final CfgPropItem maxServerEventAgeDaysProp;

    /**
     * Creates the connection items and adds them to the given set.
     * @param cfgPropsObj the set of configuration items.
     * @param groupSelObj the group-selection object for the items (such as
     * "Connection"), or null.
     */
    public QWConnProperties(CfgProperties cfgPropsObj, Object groupSelObj)
    {
        // An empty host is allowed; the connection manager then tries only the alternate servers.
        serverHostAddressProp = cfgPropsObj.add("serverHostAddress","",null,
                                "Server host address").setGroupSelObj(groupSelObj);
        // The server port must be 1 to 65535, while the client port below also accepts 0.
        serverPortNumberProp = cfgPropsObj.add("serverPortNumber",
                                Integer.valueOf(DEF_SERVER_PORT),null,"Server port number").
                                setValidator(1,65535).setGroupSelObj(groupSelObj);
        serverLoginInfoProp = cfgPropsObj.add("serverLoginInfo","",null,
                                "Server login").setGroupSelObj(groupSelObj);
        clientHostAddressProp = cfgPropsObj.add("clientHostAddress","",null,
                                "Client host address").setGroupSelObj(groupSelObj);
        // Zero leaves the client endpoint's port unset, and the value is passed as it stands to
        // QWCorbaConnector by the connection manager.
        clientPortNumberProp = cfgPropsObj.add("clientPortNumber",Integer.valueOf(0),null,
                                "Client port number").setValidator(0,65535).
                                setGroupSelObj(groupSelObj);
        alternateServersListProp = cfgPropsObj.add("alternateServersList","",null,
                                "Alternate servers").setGroupSelObj(groupSelObj);
        altServersEnabledFlagProp = cfgPropsObj.add("altServersEnabledFlag",Boolean.TRUE,
                                null,"Use alternate servers").setGroupSelObj(groupSelObj);
        keepDefaultAltServersFlagProp = cfgPropsObj.add("keepDefaultAltServersFlag",
                                Boolean.FALSE,null,"Keep alternate-servers list").
                                setGroupSelObj(groupSelObj);
        // Fractional days are accepted because the item holds a Double, limited to the range 0 to
        // 999999, with a default of 7.
        maxServerEventAgeDaysProp = cfgPropsObj.add("maxServerEventAgeDays",
                                Double.valueOf(7.0),null,"Max server-events age (days)").
                                setValidator(0.0,999999.0).setGroupSelObj(groupSelObj);
    }

    /**
     * Returns the item for the maximum age (days) of the events requested
     * from the server.
     * @return the item.
     */
    public CfgPropItem getMaxServerEventAgeDaysProp()
    {
        return maxServerEventAgeDaysProp;
    }

    /**
     * Returns true if no server user name is set.
     * @return true if the server-login info is empty.
     */
    public boolean isServerLoginInfoEmpty()
    {
        // Only the user-name part is checked, so a setting that yields no first element counts as
        // empty whatever else it holds.
        return (getServerLoginUserName().length() <= 0);
    }

    /**
     * Copies the server-login info from another item (such as the one in
     * the map client's configuration).
     * @param itemObj the item holding "username,password".
     */
    public void setServerLoginInfoViaCfgProp(CfgPropItem itemObj)
    {
        // The item's string form is copied as it stands, so the source item must use the same
        // "username,password" layout.
        serverLoginInfoProp.setValue(itemObj.stringValue());
    }

    /**
     * Returns the server-login user name.
     * @return the user name (empty if none).
     */
    public String getServerLoginUserName()
    {
        // The setting is split with UtilFns.listStringToVector on every call. The first element is
        // the user name, and an empty result gives "".
        final Vector vec = UtilFns.listStringToVector(serverLoginInfoProp.stringValue());
        return (vec.size() > 0) ? (String)vec.get(0) : "";
    }

    /**
     * Returns the server-login password.
     * @return the password (empty if none).
     */
    public String getServerLoginPassword()
    {
        final Vector vec = UtilFns.listStringToVector(serverLoginInfoProp.stringValue());
        // A login with no second element yields an empty password rather than null.
        return (vec.size() > 1) ? (String)vec.get(1) : "";
    }
}
