/*
 * Drives the message manager end to end: each test builds QWmessage XML with send, eqMsg and
 * origin, passes it to processDataMessage, then checks the EventListManager contents, the filtered
 * table size and the order of listener calls recorded in firedList. setUp builds a fresh manager
 * for every test, with 7-day server and load age limits and a 2.0 minimum display magnitude. JUnit
 * makes a new instance per test method, so msgNum and firedList also start over each time. All
 * times are second offsets from baseTimeMs, so every origin is about an hour old.
 */
package com.fendalia.quakewatch.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.quakewatch.util.QWFilterProperties;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.IstiXmlUtils;
import com.fendalia.util.LogFile;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests QWMsgManager.processDataMessage() as the programs call it, with the
 * message records, the event list, the filter and the QDM stand-in (using
 * its shipped "res/regions.xml").
 */
public class QWMsgManagerTest
{
  /**
   * One formatter is shared by all instances, and DateFormat objects are not synchronized, so
   * timeStr locks on it before formatting.
   */
  private static final DateFormat xmlFmt = QWUtils.getXmlDateFormatterObj();
  /** Origin times are this long before now (1 hour), so no age limit hits. */
  private final long baseTimeMs = System.currentTimeMillis() - 3600000L;
  /**
   * Each listener call is appended as a "kind:key" string, so a test can check the whole callback
   * sequence, including calls that must not happen, with a single assertEquals.
   */
  private final List<String> firedList = new ArrayList<String>();
  private EventListManager listMgr;
  private QWMsgManager mgr;
  /**
   * Pre-incremented in send, so the first message carries MsgNumber 1001 and each later message a
   * distinct number.
   */
  private int msgNum = 1000;

  @BeforeEach
  public void setUp()
  {
    // No file name and NO_MSGS levels, so the manager under test writes no log output.
    final LogFile logObj = new LogFile(null,LogFile.NO_MSGS,LogFile.NO_MSGS);
    final CfgProperties props = new CfgProperties();
    final CfgPropItem serverAgeProp = props.add("maxServerEventAgeDays",Double.valueOf(7.0),null,null);
    final CfgPropItem loadAgeProp = props.add("maxLoadEventAgeDays",Double.valueOf(7.0),null,null);
    final QWFilterProperties filterProps = new QWFilterProperties(props,"Filters",null);
    // This 2.0 limit is what keeps the magnitude 1.2 event in duplicatesTrumpAndFilter out of the
    // events list.
    filterProps.dispMinMagnitudeProp.setValue(Double.valueOf(2.0));
    listMgr = new EventListManager(logObj);
    // "res" is the directory the regions file is read from; the assertion below fails if it could
    // not be loaded.
    mgr = new QWMsgManager(listMgr,serverAgeProp,loadAgeProp,filterProps,"res",logObj);
    assertNull(mgr.getRegionsLoadErrorString());       //shipped regions file found
    mgr.setMsgObjsListener(new QWMsgObjsListener()
      {
        public void newEventMsgRecord(QWEventMsgRecord recObj)
        {
          firedList.add("event:" + recObj.getEventIDKey());
        }
        public void newDelEventMsgRecord(QWDelEventMsgRecord delRecObj,QWEventMsgRecord recObj)
        {
          firedList.add("delete:" + delRecObj.getEventIDKey());
        }
        public void newProductMsgRecord(QWProductMsgRecord prodRecObj,QWEventMsgRecord recObj)
        {
          // Product entries carry both the product type and the parent event's key, so a test can
          // see that the product was attached to the right event.
          firedList.add("product:" + prodRecObj.type + ":" + recObj.getEventIDKey());
        }
        public void newDelProductMsgRecord(QWDelProductMsgRecord prodRecObj,QWEventMsgRecord recObj)
        {
          firedList.add("delproduct:" + prodRecObj.type + ":" + recObj.getEventIDKey());
        }
      });
  }

  /** Returns the XML time string for base time plus the given seconds. */
  private String timeStr(int secs)
  {
    synchronized(xmlFmt)
    {
      // The 1000L makes the multiplication long, so large offsets cannot overflow int;
      // timeStr(3000), for example, formats baseTimeMs + 3,000,000 ms.
      return xmlFmt.format(new Date(baseTimeMs + secs*1000L));
    }
  }

  /** Wraps the DataMessage content in the envelope and processes it. */
  private void send(String action,String contentStr) throws Exception
  {
    // The envelope claims generation 60 s and receipt 59 s after base time, both later than every
    // origin the tests use except the 1000 s and later ones.
    final String xmlStr = "<QWmessage MsgNumber=\"" + (++msgNum) + "\" TimeGenerated=\"" +
                   timeStr(60) + "\"><DataMessage Action=\"" + action + "\" TimeReceived=\"" +
                   timeStr(59) + "\">" + contentStr + "</DataMessage></QWmessage>";
    final Element qwMsgElem = IstiXmlUtils.stringToElement(xmlStr);
    // The root element, its DataMessage child and the raw XML text are passed together, as the
    // programs pass them.
    mgr.processDataMessage(qwMsgElem,qwMsgElem.getChild("DataMessage"),xmlStr,false);
  }

  /** Returns an EQMessage with one Event; 'innerStr' follows the identification. */
  private static String eqMsg(String src,String id,String ver,String innerStr)
  {
    // When ver is null no Version element is written; product, trump and station-amp messages rely
    // on this.
    return "<EQMessage><Event><DataSource>" + src + "</DataSource><EventID>" + id +
           "</EventID>" + ((ver != null) ? "<Version>" + ver + "</Version>" : "") +
                                                 innerStr + "</Event></EQMessage>";
  }

  /** Returns an Origin element. */
  private String origin(int secs,double lat,double lon,double mag)
  {
    // Depth is always 10.0 and magnitude type always Ml; the doubles are concatenated as Java
    // prints them, so 34.05 becomes "34.05".
    return "<Origin><Time>" + timeStr(secs) + "</Time><Latitude>" + lat +
           "</Latitude><Longitude>" + lon + "</Longitude><Depth>10.0</Depth>" +
           "<Magnitude><TypeKey>Ml</TypeKey><Value>" + mag + "</Value></Magnitude></Origin>";
  }

  @Test
  public void eventAddedUpdatedIgnoredAndDeleted() throws Exception
  {
    send("Update",eqMsg("CI","1001","1",origin(0,34.05,-118.25,4.6)));
    // The record key is the lower-cased source plus event ID: "CI" and "1001" give "ci1001".
    QWEventMsgRecord recObj = listMgr.getRecordObjForKeyStr("ci1001");
    assertTrue(recObj instanceof QWEQEventMsgRecord);
    assertEquals("1001",((QWEQEventMsgRecord)recObj).getEventID());
    assertEquals(4.6,recObj.getMagnitude(),1e-9);
    assertEquals("Ml",recObj.getMagnitudeType());
    // Latitude comes back with three decimals (34.05 gives "34.050") and depth with a " km" unit.
    assertEquals("34.050",recObj.getLatitudeString());
    assertEquals("10.0 km",recObj.getDepthString());
    assertEquals(baseTimeMs,recObj.getTime().getTime());

    // Version 2 replaces version 1 with a new record object, marked as an update, that keeps the
    // old record as its superseded record.
    send("Update",eqMsg("CI","1001","2",origin(0,34.05,-118.25,4.8)));   //higher version
    final QWEventMsgRecord updRecObj = listMgr.getRecordObjForKeyStr("ci1001");
    assertEquals("2",updRecObj.getVersion());
    assertEquals(4.8,updRecObj.getMagnitude(),1e-9);
    assertTrue(updRecObj.getUpdateFlag());
    assertSame(recObj,updRecObj.getSupersededRecordObj());

    // Version 1 after version 2 is dropped: the version 2 object stays in the list, and no
    // callback fires, as the two "event" entries in the final list show.
    send("Update",eqMsg("CI","1001","1",origin(0,34.05,-118.25,5.5)));   //lower version
    assertSame(updRecObj,listMgr.getRecordObjForKeyStr("ci1001"));
    assertEquals(1,listMgr.getEventsListSize());
    assertEquals(updRecObj,mgr.getLastEventInStorage());

    // The Action element inside the Event asks for removal; the list becomes empty and a "delete"
    // callback fires.
    send("Delete",eqMsg("CI","1001","2","<Action>Delete</Action>"));
    assertEquals(0,listMgr.getEventsListSize());
    assertEquals(List.of("event:ci1001","event:ci1001","delete:ci1001"),firedList);
  }

  @Test
  public void productsAndStationAmplitude() throws Exception
  {
    send("Update",eqMsg("CI","1002","1",origin(0,34.05,-118.25,5.1)));
    // Without a Version the ProductLink message only adds a product to the existing ci1002 event
    // and fires a "product" callback, not a new "event" one.
    send("Update",eqMsg("CI","1002",null,"<ProductLink><TypeKey>ShakeMapURL</TypeKey>" +
             "<Code>shakemap</Code><Version>1</Version><Link>http://localhost/sm/ci1002/" +
             "</Link><Note>ShakeMap</Note></ProductLink>"));
    final QWEQEventMsgRecord recObj = (QWEQEventMsgRecord)listMgr.getRecordObjForKeyStr("ci1002");
    assertTrue(recObj.containsShakeMapProduct());
    assertEquals("http://localhost/sm/ci1002/",recObj.getShakeMapInfo());
    // The product record links back to the exact event object it was attached to.
    assertSame(recObj,recObj.getShakeMapProductMsgRecord().parentEventMsgRecord);

    // Action Delete inside the ProductLink removes that product again, and the "delproduct"
    // callback fires.
    send("Update",eqMsg("CI","1002",null,"<ProductLink><Action>Delete</Action>" +
             "<TypeKey>ShakeMapURL</TypeKey><Code>shakemap</Code><Version>1</Version></ProductLink>"));
    assertFalse(recObj.containsShakeMapProduct());

    // A StationAmp message has no EQMessage wrapper, yet it becomes a QWStationAmpMsgRecord in the
    // same events list.
    send("Update","<StationAmp Sta=\"ABC\" Net=\"CI\" Lat=\"34.1\" Lon=\"-118.2\" Time=\"" +
             timeStr(10) + "\"><Comp Name=\"HNZ\" Loc=\"00\"><Amp Type=\"A\" Units=\"cm/s/s\" " +
             "TOffMs=\"250\">12.5</Amp><Amp Type=\"V\" Units=\"cm/s\">1.3</Amp></Comp></StationAmp>");
    QWStationAmpMsgRecord ampRecObj = null;
    // The list is scanned by type because the test does not build the amplitude record's key
    // itself; the last match is kept.
    for(Iterator it=listMgr.getEventsListIterator(); it.hasNext(); )
    {
      final Object obj = it.next();
      if(obj instanceof QWStationAmpMsgRecord)
        ampRecObj = (QWStationAmpMsgRecord)obj;
    }
    assertNotNull(ampRecObj);
    // The Type A amplitude reaches the acceleration value string and the Type V amplitude the
    // velocity value string, both kept as their original text.
    assertEquals("12.5",ampRecObj.getAccAmpValueString());
    assertEquals("1.3",ampRecObj.getVelAmpValueString());
    assertEquals(List.of("event:ci1002","product:ShakeMapURL:ci1002",
          "delproduct:ShakeMapURL:ci1002","event:" + ampRecObj.getEventIDKey()),firedList);
  }

  @Test
  public void duplicatesTrumpAndFilter() throws Exception
  {
    //same quake from US then CI: in southern California CI has priority
    send("Update",eqMsg("US","7001","1",origin(2,34.10,-118.30,4.4)));
    send("Update",eqMsg("CI","1003","1",origin(0,34.05,-118.25,4.6)));
    // The US record is gone from the list and survives only as the CI record's superseded record.
    assertNull(listMgr.getRecordObjForKeyStr("us7001"));
    final QWEventMsgRecord ciRecObj = listMgr.getRecordObjForKeyStr("ci1003");
    assertEquals("us7001",ciRecObj.getSupersededRecordObj().getEventIDKey());
    // Only one entry is in the filtered table here, although two messages were processed.
    assertEquals(1,mgr.getFilteredEventRecordTableSize());

    //a trumped US solution wins over the displayed CI one
    send("Trump",eqMsg("US","7002",null,"<Action>Trump</Action>"));
    send("Update",eqMsg("US","7002","1",origin(1000,34.20,-118.40,3.9)));
    assertEquals(2,listMgr.getEventsListSize());
    // This CI origin is 5 s after and close to the trumped US one; it is absorbed and does not
    // displace us7002.
    send("Update",eqMsg("CI","1004","1",origin(1005,34.22,-118.41,4.0)));
    assertTrue(((QWEQEventMsgRecord)listMgr.getRecordObjForKeyStr("us7002")).isTrump());
    assertNull(listMgr.getRecordObjForKeyStr("ci1004"));
    // The filtered table counts separately from the events list: an event held back by the filter
    // still adds an entry, as the next step shows.
    assertEquals(2,mgr.getFilteredEventRecordTableSize());

    //event below the minimum magnitude (2.0) is kept out of the list
    send("Update",eqMsg("CI","1005","1",origin(3000,35.0,-117.0,1.2)));
    assertNull(listMgr.getRecordObjForKeyStr("ci1005"));
    assertEquals(3,mgr.getFilteredEventRecordTableSize());

    //a delete for it takes it out of the filtered table
    send("Delete",eqMsg("CI","1005","1","<Action>Delete</Action>"));
    assertEquals(2,mgr.getFilteredEventRecordTableSize());
    assertEquals(List.of("event:us7001","event:ci1003","event:us7002"),firedList);
  }
}
