import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The Class EventHistoryLayer.
 */
public class EventHistoryLayer extends OMGraphicHandlerLayer implements QuakeEventListener, MapMouseListener {
	private static final long serialVersionUID = 1L;
  
	/** The qem example file loader thread. */
	private Thread exampleFileLoaderThread, historyFileLoaderThread;
        
	/** The qem example file loader runnable. */
	private Runnable exampleFileLoaderTask = null;
	
	/** The qem history file loader runnable. */
	private Runnable historyFileLoaderTask = null;
	
	/** The qem example loader runnable, event added to the queue */
	private Runnable qemExampleLoaderTask = null;

	/** The qem history loader runnable, event added to the queue */
	private Runnable qemHistoryLoaderTask = null;
        
	/** The showing info line. */
	protected boolean showingInfoLine = false;

	/** The xmlhandler. */
	private QuakeEventXMLHandler xmlhandler;
	
	/** The qem. */
	private QuakeEventManager qem;
	
	/** The debug. */
	private static boolean debug = false;

	/** The loading events. */
	private static boolean loadingEvents = false;


	/**
	 * Instantiates a new quake history layer.
	 */
	private EventHistoryLayer() {
		super();
		xmlhandler = new QuakeEventXMLHandler();
		qem = QuakeEventManager.getInstance();
		
	}        
	
	/**
	 * Instance holder.
	 */
	private static class InstanceHolder {
		  /**
		   * The holder class is initialized on the first getInstance call, which builds the single
		   * instance lazily, and the JVM makes that initialization thread-safe.
		   */
		  static final EventHistoryLayer INSTANCE = new EventHistoryLayer();
		}
	
	/**
	 * Gets the single instance of EventHistoryLayer.
	 *
	 * @return single instance of EventHistoryLayer
	 */
	public static EventHistoryLayer getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Gets the event file paths.
	 *
	 * @param dir the dir
	 * @return the event file paths
	 */
	private List<Path> getEventFilePaths(final Path dir) {
		boolean qmlFilesFound = false;
		
		List<Path> eventFilePaths = new ArrayList<Path>();
		
		System.out.println("    Searching in " + dir.toString());
		
		// The search order is fixed. Only .eew files are taken if any exist; otherwise only .xml
		// files; only when neither is found does the search recurse into subdirectories. A
		// directory with both kinds yields just its .eew files.
		try(DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.eew")) {
			for (Path entry: stream) {
				qmlFilesFound = true;
				eventFilePaths.add(entry);
			}
		} catch (IOException x) {
			System.out.println("Error loading eew file in "+dir+", "+x.toString());
			// On a read error the method returns what it has collected so far and does not try the
			// other patterns.
			return eventFilePaths;
		}
		if (qmlFilesFound) return eventFilePaths;

		try(DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.xml")) {
			for (Path entry: stream) {
				qmlFilesFound = true;
				eventFilePaths.add(entry);
			}
		} catch (IOException x) {
			System.out.println("Error loading xml files in "+dir+", "+x.toString());
			return eventFilePaths;
		}
		
		if (qmlFilesFound) return eventFilePaths;
		
		
		try(DirectoryStream<Path> stream = Files.newDirectoryStream(dir, p -> Files.isDirectory(p))) {
			
			// Load the contents of dirs within this dir recursively to catch events that are organized by dirs
			List<Path> paths = new ArrayList<>();
			for (Path entry: stream) {
				// Each subdirectory is searched with the same rules, so the result can mix .eew
				// and .xml files from different subdirectories.
				paths = getEventFilePaths(entry);
				if (paths != null) eventFilePaths.addAll(paths);
			}
		} catch (IOException x) {
			System.out.println("Error loading file: "+dir+", "+x.toString());
		}	
		return eventFilePaths;
	}// getEventFilePaths

	public static Comparator<java.nio.file.Path> eventFileComparator = new Comparator<java.nio.file.Path>() {
		public int compare(Path path1, Path path2){
			int n = 0;
			try {
				// Negating the comparison sorts newest modification time first. If either time
				// cannot be read, the pair compares as equal.
				n = -1 * Files.getLastModifiedTime(path1).compareTo(Files.getLastModifiedTime(path2));
			} catch (IOException e) {
				System.out.println(e.toString());
			}
			
			return n;
		}
	};


	/**
	 * Start example loader.
	 */
	public void startExampleLoader(String topic) {

		loadingEvents = true;

		final long startTime = System.nanoTime();

		exampleFileLoaderTask = new Runnable() {

			// Filled on the loader thread and read later by the task posted to the event dispatch
			// thread, which is the only place it is added to the cache.
			ArrayList<QuakeInfo> quakeInfos = new ArrayList<QuakeInfo>();

			/* 
			 * This task loads examples from the comma-separated list of example directories.
			 * It is a long-running task and therefore is not invoked in the event dispatch thread.
			 * Once complete we continue working in the event dispatch thread.
			 */
			public void run() 
			{
				System.out.println("EHL: Example File Loader Runnable running in: "+Thread.currentThread().getName());
				
				List<Path> eventFilePaths = new ArrayList<Path>();
				
				
				// The list is split on commas without trimming, so a space after a comma becomes
				// part of the next path.
				String[] exampleDirs = EEWProperties.getExamplesDir().split(",");
				for (String d : exampleDirs) {
					System.out.println("EHL.exampleFileLoaderTask.run: loading events from "+d);
					Path exampleDirsPath = Paths.get(d);
					List<Path> paths = new ArrayList<Path>();
					paths = getEventFilePaths(exampleDirsPath);
					if (paths != null) eventFilePaths.addAll(paths);

				}
				System.out.println("---------\n");
				
				if (debug) System.out.println("EHL.exampleFileLoaderTask.run: All example event file paths: "+eventFilePaths.toString());
				
				// Files that produce no QuakeInfo are dropped. The topic is matched ignoring case,
				// "all" keeps every event, and any other topic keeps none.
				eventFilePaths.stream()
							.map(f -> xmlhandler.createQuakeInfoFromFile(f,EventSource.EXAMPLE))
							.filter(q -> q != null)
							.filter(q -> (topic.equalsIgnoreCase("standard") && q.isStandard()) ||
										 (topic.equalsIgnoreCase("contour") && q.hasContour()) ||
										 (topic.equalsIgnoreCase("map") && q.hasMap()) ||
										 (topic.equalsIgnoreCase("all")) )
							.forEach(q -> quakeInfos.add(q));
							
							 System.out.println("\nEHL.exampleFileLoaderTask.run: Number of events filtered by "+topic+" topic: " + quakeInfos.size());
							 
							 

					// QemLoaderTask:
					qemExampleLoaderTask = new Runnable()
					{
						@Override
						public void run() {
							
							System.out.println("EHL.qemExampleLoaderTask: running in Thread: "+Thread.currentThread().getName());
							if (quakeInfos != null && quakeInfos.size()>0) {
								for (QuakeInfo q : quakeInfos) {
									qem.addEventToCache(q);
								}
							}
							
							long stopTime = System.nanoTime();
							// Nanoseconds to milliseconds, for example 2,500,000,000 ns gives 2500
							// ms.
							long ms_elapsed = (stopTime - startTime)/1000000;
							System.out.println("EHL.qemExampleLoaderTask: finished loading " + quakeInfos.size() + " events in "+ ms_elapsed + " ms");

							// This flag must be cleared before doPrepare, or the redraw would
							// still include the loading message. The flag is static and shared
							// with the history loader, so whichever loader finishes first clears
							// it.
							loadingEvents = false;

							doPrepare();
					}
 					
				};
				SwingUtilities.invokeLater(qemExampleLoaderTask);
			}// run

		};//examineFileLoaderTask


		// Kick off the actions
		qem.clearAllExamples();
		// clearAllExamples runs on the calling thread before the loader starts, so old examples
		// are gone before the new ones are added.
		exampleFileLoaderThread = new Thread(exampleFileLoaderTask, "Example File Loader Thread");
		exampleFileLoaderThread.start();

	}//startExampleLoader
	
	/**
	 * Start history loader.
	 */
	public void startHistoryLoader() {
		
		 loadingEvents = true;
		
		 final long startTime = System.nanoTime();
		 
		 historyFileLoaderTask = new Runnable() {
		        	
		        	ArrayList<QuakeInfo> quakeInfos = new ArrayList<QuakeInfo>();
		        
					/* 
					 * This task loads recent local events from the history directories.
					 * It is a long-running task and therefore is not invoked in the event dispatch thread.
					 * Once complete we continue working in the event dispatch thread.
					 */
					public void run() 
					{
						System.out.println("History File Loader Runnable running in: "+Thread.currentThread().getName());
						
						String[] historyDirs = EEWProperties.getHistoryDir().split(",");
						ArrayList<Path> paths = new ArrayList<Path>();


						for (String h : historyDirs) {
							String historyDirsPath = null;
							try {
								// Each history entry is resolved through findFile. An entry that
								// cannot be resolved is skipped with a warning, and the others
								// still load.
								historyDirsPath = FileUtilities.findFile(FileUtilities.SearchDir.USERAPP,h);			
								paths.add(Paths.get(historyDirsPath));
							} catch (Exception e) {
								System.out.println("WARNING: Unable to find history directory "+h+e.toString());
							}
						}
						
                       // Generate list of directories in history folders
						List<java.nio.file.Path> eventDirs = paths.stream()
						                                	.flatMap(p -> {try {return Files.list(p); } catch (IOException e) {System.out.println(e.toString()); return null;}})
						                                	.filter(p -> p != null)
						                                	.filter(p -> Files.isDirectory(p))
						                                	.sorted(eventFileComparator)
						                                	.collect(Collectors.toList());
						
						// Only directories directly inside each history folder are listed, sorted
						// newest first across all folders. The limit then keeps the newest
						// getMaxEventCount() directories, and only their top-level .eew files are
						// read.
						System.out.println("Event dirs sorted by date (newest first): "+eventDirs);
						
						//Grab a limited set of the latest event's files
						eventDirs.stream()
								.limit(EEWProperties.getMaxEventCount())
								.flatMap(p -> {try {return Files.list(p); } catch (IOException e) {System.out.println(e.toString()); return null;}})
						        .filter(p -> Files.isRegularFile(p))  
						        .filter(p -> p.toString().matches(".*\\.eew$"))
						        .map(p -> xmlhandler.createQuakeInfoFromFile(p,EventSource.HISTORY))
						        .filter(q -> q != null)
						        .forEach(q -> quakeInfos.add(q));
						
						System.out.println("\n");
						
				 // QemLoaderTask:
						qemHistoryLoaderTask = new Runnable()
						{
							@Override
							public void run() {
								System.out.println("qemHistoryLoaderTask running in Thread: "+Thread.currentThread().getName());
								if (quakeInfos != null && quakeInfos.size()>0) {
									for (QuakeInfo q : quakeInfos) {
										qem.addEventToCache(q);
									}	
								}
										
								long stopTime = System.nanoTime();
								long ms_elapsed = (stopTime - startTime)/1000000;
								System.out.println("qemHistoryLoaderTask Finished Loading " + quakeInfos.size() + " events in "+ ms_elapsed + " ms");

								loadingEvents = false;

								doPrepare();
								
							}//run
							
						};//qemHistoryLoaderTask
						
						SwingUtilities.invokeLater(qemHistoryLoaderTask); 
						
					}//run
		        	
			}; // historyFileLoaderTask

		 // Redraws before the thread starts so the loading message appears at once.
		 reload();


		 historyFileLoaderThread = new Thread(historyFileLoaderTask, "History File Loader Thread");
		 historyFileLoaderThread.start(); 
	}
	
	/**
	 * Redraws the layer.
	 */
	public void reload() {
		doPrepare();
	}

	//"QuakeEventListener" methods:
	public void eventNew(QuakeEvent quakeEvent) {    }

	public void eventUpdate(QuakeEvent quakeEvent) { }

	public void eventCancel(QuakeEvent quakeEvent) { }

	public void eventTimeOut(QuakeEvent quakeEvent) { }

	public void eventFollowUp(QuakeEvent quakeEvent) { }
	//end "QuakeEventListener" methods

	/**
	 * Prepare.
	 *
	 * @return the oM graphic list
	 */
	public synchronized OMGraphicList prepare() {
		OMGraphicList list = new OMGraphicList();

		// Load events
		list.add(generateGraphics());

		// Add the loading messages to the top
		list.add(getMessageText());

		setList(list);
		return super.prepare();
	}


	/**
	 * Generate raster images of past quake events
	 *
	 * @return all the event icons in an OMGraphicList
	 */
	protected OMGraphicList generateGraphics() {
		getProjection();
		OMGraphicList omgl = new OMGraphicList();

		Iterator<QuakeInfo> i = qem.getCache().values().iterator();
		// Both times are truncated to whole seconds. For example, an origin time 90,500 ms before
		// now gives an age of 90 seconds, which sets how the past event image is drawn.
		long nowSeconds = NTP.getCalendar().getTimeInMillis()/1000;

		while(i.hasNext()) {
			QuakeInfo qi = i.next();
			long ct = qi.getOriginTime().getTime()/1000;

			OMGraphic image = null;

			long event_age_seconds = nowSeconds - ct;
			image = EEWSymbol.imageToOMRaster(qi.getLat(), qi.getLon(), EEWSymbol.createPastEventImage(qi.getMag(), event_age_seconds));

			// Links the icon back to its event so mouse lookups can recover it. The loading text
			// carries no app object and is skipped by the null check in
			// findQuakeEventsFromMouseEvent.
			image.setAppObject(qi);

			omgl.add(image);
		}

		return omgl;
	}


	/**
	 * Gets the message text.
	 *
	 * @return the message text
	 */
	protected OMGraphicList getMessageText() {
		OMGraphicList omgl = new OMGraphicList();

		if (loadingEvents) {

			Projection proj = getProjection();
			// Centered horizontally, a quarter of the way down, with the text raised 30 px. On
			// views shorter than 750 px it moves to two thirds of the width. For example, 1200x600
			// gives x=800 and y=150, drawn at y=120.
			double x = proj.getWidth()/2;
			double y = proj.getHeight()/4;

			if (proj.getHeight()<750)
				x = proj.getWidth()*2/3;

			final OMText omt = new OMText(
					(int) x, 
					(int)y-30, 
					"Loading events. Please wait.",
					new Font( "SansSerif", Font.BOLD, 30), 
					OMText.JUSTIFY_CENTER);

			omt.setLinePaint(EEWSymbol.InfoColor);
			omgl.add(omt);

		}
		return omgl;
	}

	/**
	 * Gets the quake events drawn near the mouse location.
	 *
	 * @param ev the mouse event
	 * @return the quake events at the mouse location, or null if none are loaded
	 */
	public List<QuakeInfo> findQuakeEventsFromMouseEvent(MouseEvent ev) {
		// Returns null when the cache is empty or no list has been prepared yet; otherwise returns
		// a new list, which may be empty. Callers check for both.
		int qem_size = qem.getCache().size();
		
		OMGraphicList graphics = getList();
		if (qem_size <= 0 || graphics == null) return null;

		List<QuakeInfo> eqs = new ArrayList<QuakeInfo>();

		// Only graphics within 4 pixels of the pointer are considered.
		List<OMGraphic> omgs = graphics.findAll(ev.getX(), ev.getY(),4);
		for(OMGraphic og : omgs) {
			if(og == null) continue;
			try {
				QuakeInfo q = (QuakeInfo)og.getAppObject();
				if (q != null) {
					eqs.add(q);
				}
			} catch (java.lang.NullPointerException e) {
				System.out.println("EventHistoryLayer.findQuakeEventsFromMouseEvent failed(): "+ev);
				// A NullPointerException discards every event found so far, and the caller gets
				// null.
				return null;
			}
		}
		return eqs;
	}

	/**
	 * Pop up a menu that lets the user play any event at the current location
	 * @param l the events at the mouse location
	 * @return a formatted popup menu
	 */
	private JPopupMenu getEventPlayMenu(List<QuakeInfo> l) {
		
		// Sorts the given list in place by the QuakeInfo natural order, so the menu numbers follow
		// that order.
		Collections.sort(l);
		
		JPopupMenu m = new JPopupMenu();
		m.add(new JMenuItem("Select event to play"));
		m.addSeparator();
		
		int i=1;
		for(QuakeInfo qi_local : l) {
			// With more than 9 events, numbers 1 to 9 get two leading spaces so they line up with
			// two-digit numbers. For example, 12 events give "  1" to "  9", then "10".
			String count = (l.size()>9 && i<10) ? "  "+i : ""+i;	
			m.add(buildEventSubMenu(qi_local,count));
			i++;
		}
		return m;
	}
	/**
	 * build a menu item to let the user play an event
	 * @param qi the quake info object that the sub menu will be associated with
	 * @param temp_text the number shown in front of the event description
	 * @return a JMenuItem with an action listener associated with the quake info object
	 */
	private JMenuItem buildEventSubMenu(final QuakeInfo qi, String temp_text) {
		
		JMenuItem m = new JMenuItem(temp_text + ": " + qi.getShortDescription());
		m.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try {
					// The event is put back into the cache before playback, so it plays even if it
					// was removed earlier.
					QuakeEventManager.getInstance().addEventToCache(qi);
					EventFilePlayer.getInstance().play(qi.getEventFileName());
				} catch(java.lang.NullPointerException npe) {
					System.out.println("Error: No event found");
				}
			}
		});
		return m;
	}

	/**
	 * build a menu item to let the user play or remove an event
	 * @param qi the quake info object that the sub menu will be associated with
	 * @param temp_text the number shown in front of the event description
	 * @return a JMenuItem with an action listener associated with the quake info object
	 */
	private JMenuItem buildEventPlayRemoveSubMenu(final QuakeInfo qi, String temp_text) {
		JMenuItem play_subitem;
		
		JMenu menu = new JMenu(temp_text + ": " + qi.getShortDescription()) {
			// Opens the submenu to the left of its parent, offset by its own preferred width.
			protected Point getPopupMenuOrigin() {
				int w = getPopupMenu().getPreferredSize().width;
				return new Point(-w,0);
			}
		};

		menu.add(play_subitem = new JMenuItem("Play"));
		play_subitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try {
					QuakeEventManager.getInstance().addEventToCache(qi);
					EventFilePlayer.getInstance().play(qi.getEventFileName());
				} catch(java.lang.NullPointerException npe) {
					System.out.println("Error: No event found");
				}
			}
		});
		JMenuItem remove_subitem;
		menu.add(remove_subitem = new JMenuItem("Remove"));
		remove_subitem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				try {
					qem.removeEventFromCache(qi.getID());
					doPrepare();
				} catch(java.lang.NullPointerException npe) {
					System.out.println("Error: No event found");
				}
			}
		});
		return menu;
	}
	
	/**
	 * The TreeMap orders its keys as strings, and the leading digits keep them in the order 2, 4,
	 * 8, so values() walks the bits in the same order as the list rows built from keySet(). A new
	 * key must keep that alignment or the preselected rows will not match their bits.
	 */
	static TreeMap<String,Integer> LocationMenu_options = null;
	static JList<String> LocationMenu_jlist = null;
	
	private JPopupMenu getChangeLocationMenuOptions() {
		JPopupMenu m = new JPopupMenu();
		m.add(new JMenuItem("Pick location menu value"),"wrap");
		if (LocationMenu_options == null) {
			LocationMenu_options = new TreeMap<>();
			LocationMenu_options.put("2: Remove only",2);
			LocationMenu_options.put("4: Enable Clear All",4);
			LocationMenu_options.put("8: Cascaded Play/Remove",8);
		}
		
		String [] keys = new String[LocationMenu_options.size()];
		LocationMenu_options.keySet().toArray(keys);
		LocationMenu_jlist = new JList<>(keys);
		int value = EEWProperties.getShowLocationMenu();
		ArrayList<Integer> selected = new ArrayList();
		int index = 0;
		for (int val : LocationMenu_options.values()) {
			
			System.out.println("creating menu: value="+String.format("0x%04x", value)+" val="+val+" bit="+(value&val));
			// Each option is a single bit of the stored value, so a row is preselected when its
			// bit is set. For example, 0x106 selects rows 0 and 1.
			if ((value & val) != 0) {
				
				selected.add(index);
			}
			index++;
		}
		int[] mySelected = selected.stream().mapToInt(i -> i).toArray();
		LocationMenu_jlist.setSelectedIndices(mySelected);
		m.add(LocationMenu_jlist,"wrap");
		
		JButton ok = new JButton("OK");
		ok.setAlignmentX(Component.CENTER_ALIGNMENT);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				List<String> selected = LocationMenu_jlist.getSelectedValuesList();
				System.out.println("OK with jlist="+selected);
				// Starts from 0x100 so the stored value stays above 0 and at least 2 even with
				// nothing selected, which keeps right clicks opening the location menu. For
				// example, choosing "2: Remove only" and "8: Cascaded Play/Remove" stores 0x100 +
				// 2 + 8 = 0x10A.
				int new_val = 0x100;
				for (String key : selected) {
					if (LocationMenu_options.containsKey(key)) 
						new_val += LocationMenu_options.get(key);
				}
				System.out.println("OK with jlist="+selected+", new_val="+String.format("0x%04x", new_val));
				EEWProperties.setShowLocationMenu(new_val);
				play_menu.setVisible(false);
			} // actionPerformed
		});
		m.add(ok);
	
		return m;
	}
	
	public JPopupMenu getLocationMenu(MouseEvent e) {
		JPopupMenu m = new JPopupMenu();
		JMenuItem tmp;
		
		m.add(tmp = new JMenuItem("Location options"));
		m.addSeparator();
		
		m.add(tmp = new JMenuItem("Set home location"));
		tmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Uses the mouse event that opened the menu, so the saved point is where the user
				// clicked, not where the menu item sits.
				if ( e.getSource() instanceof com.bbn.openmap.MapBean ) {
					MapBean map = (MapBean) e.getSource();
					Point2D pt = map.getCoordinates(e);
					String latv = df.format(pt.getY());
					String lonv = df.format(pt.getX());

					System.out.println("Saving home as " + latv + "," + lonv);
					try {
						EEWProperties.setUserLocation(latv,lonv);
					}
					// Catch the possible errors and just don't save the value
					catch(Exception ex) {}

					EEWDisplay.getInstance().redrawMap(false); 
				}
			}//actionPerformed
		});
		
		tmp = new JMenuItem("Set current view as default");
		tmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if ( e.getSource() instanceof com.bbn.openmap.MapBean ) {
					// Uses the current map center and scale rather than the click point.
					String latv = df.format((float) EEWDisplay.getInstance().mapBean.getCenter().getY());
					String lonv = df.format((float) EEWDisplay.getInstance().mapBean.getCenter().getX());
					String scale = df.format(EEWDisplay.getInstance().mapBean.getScale());

					System.out.println("Saving current view as " + latv + "," + lonv+","+scale);
					try {
						EEWProperties.setMapCenter(latv,lonv,scale);
					}
					// Report the error and don't save the value
					catch(Exception ex) {
						System.out.println("Exception trying to set map center: "+ex.toString());
					}

					EEWDisplay.getInstance().redrawMap(true); 
				}
			}//actionPerformed
		});
		m.add(tmp);
		

		
		tmp = new JMenuItem("Create custom event at this location");
		tmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if ( e.getSource() instanceof com.bbn.openmap.MapBean ) {
					MapBean map = (MapBean) e.getSource();
					Point2D pt = map.getCoordinates(e);
					
					UserEventGUI.setLatitude(df.format(pt.getY()));
					UserEventGUI.setLongitude(df.format(pt.getX()));
					UserEventGUI.getInstance(EEWDisplay.getInstance().getJFrame()).showDialog("");
				}
			}//actionPerformed
		});
		m.add(tmp);
		
		
		// Below 2 only the fixed location items are shown, and no event lookup is done.
		if (EEWProperties.getShowLocationMenu() < 2 )
			return m;
		
		List<QuakeInfo> l = findQuakeEventsFromMouseEvent(e);
		
		
		if ((EEWProperties.getShowLocationMenu() & 4) != 0) {
			JMenuItem m_clear_all = new JMenuItem("Clear all events at this location" + ((l != null && l.size() > 0) ? " (" + l.size() + ")" : ""));
			if (l != null && l.size() > 0) {
				m_clear_all.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Removes the events found when the menu was opened, not those at the
						// location when the item is clicked.
						for (QuakeInfo qi_local: l) {
							qem.removeEventFromCache(qi_local.getID());
						}
						doPrepare();
					}
				});
			} else {
				m_clear_all.setEnabled(false);
			}
			m.add(m_clear_all);
		}
		
		if (l != null && l.size() > 0 && (EEWProperties.getShowLocationMenu() & 2) != 0) {
			m.add(new JMenuItem("Select event to remove"));
			m.addSeparator();
			
			int i=1;
			for(final QuakeInfo qi_local : l) {
				String count = (l.size()>9 && i<10) ? "  "+i : ""+i;
				JMenuItem m2;
				m.add(m2 = new JMenuItem(count + ": " + qi_local.getShortDescription()));
				m2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e){
						qem.removeEventFromCache(qi_local.getID());
						doPrepare();
					}
				});
				i++;
			}
		}
		
		if (l != null && l.size() > 0 && (EEWProperties.getShowLocationMenu() & 8) != 0) {
			m.add(new JMenuItem("Select event to play or remove"));
			m.addSeparator();
			
			int i=1;
			for(QuakeInfo qi_local : l) {
				m.add(buildEventPlayRemoveSubMenu(qi_local,((l.size()>9 && i<10) ? "  "+i : ""+i)));
				i++;	
			}
		}
		
		return m;
	}

	/**
	 * This layer handles its own map mouse events.
	 */
	public MapMouseListener getMapMouseListener() {
		return this;
	}

	/**
	 * Gets the mouse modes this layer responds to.
	 *
	 * @return the mouse mode service list
	 */
	public String[] getMouseModeServiceList() {
		// This layer only receives mouse events in the "Gestures" mouse mode.
		String[] ret = new String[1];
		ret[0] = "Gestures"; 
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public boolean mousePressed(MouseEvent e) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public boolean mouseReleased(MouseEvent e) {
		// Hides any open popup and consumes the release. Nothing in this class sets play_menu back
		// to null, so once a popup has been shown, every release returns true.
		if (play_menu != null) {
			// Remove the popup menu
			play_menu.setVisible(false);
			
			return true;
		}
		return false;
	}
	/**
	 * At most three decimals, for example 34.05123 gives "34.051".
	 */
	protected DecimalFormat df = new DecimalFormat("0.###");

	/**
	 * The popup menu currently shown, if any.
	 */
	JPopupMenu play_menu = null;

	/**
	 * Ctrl+left click opens the custom event dialog, right clicks open the location menus,
	 * and other clicks on events open the play menu.
	 */
	public boolean mouseClicked(final MouseEvent e) {
		
		e.getModifiersEx();
		
	    // Ctrl+right is tested before plain right, since a plain right-click test would also match
	    // it. Ctrl+left on a source that is not a MapBean falls through and returns false.
	    if (SwingUtilities.isLeftMouseButton(e) && 
	    		e.isControlDown()) {
	    	if ( e.getSource() instanceof com.bbn.openmap.MapBean ) {
				MapBean map = (MapBean) e.getSource();
				Point2D pt = map.getCoordinates(e);
				
				UserEventGUI.setLatitude(df.format(pt.getY()));
				UserEventGUI.setLongitude(df.format(pt.getX()));
				UserEventGUI.getInstance(EEWDisplay.getInstance().getJFrame()).showDialog("");
				return true;
			}
	    } else if ( EEWProperties.getShowLocationMenu() > 0 && SwingUtilities.isRightMouseButton(e) && e.isControlDown()) {
	    	// Remove the other popup menu if there is one (should have fired the lost focus listener and made itself invisible)
			if (play_menu != null) {
				play_menu.setVisible(false);
			}
			play_menu = getChangeLocationMenuOptions();
			// Shown 10 px above the click point.
			play_menu.show(e.getComponent(),
					e.getX(), e.getY()-10);
			play_menu.setVisible(true);
			
			return true;
		} else if ( EEWProperties.getShowLocationMenu() > 0 && 
				SwingUtilities.isRightMouseButton(e)) {
			// Remove the other popup menu if there is one (should have fired the lost focus listener and made itself invisible)
			if (play_menu != null) {
				play_menu.setVisible(false);
			}
			play_menu = getLocationMenu(e); 
			play_menu.show(e.getComponent(),
					e.getX(), e.getY()-10);
			play_menu.setVisible(true);
			return true;
		} else {
		
			List<QuakeInfo> l = findQuakeEventsFromMouseEvent(e);
			if (l != null && l.size() > 0) {
				// Remove the other popup menu if there is one (should have fired the lost focus listener and made itself invisible)
				if (play_menu != null) {
					play_menu.setVisible(false);
				}
				play_menu = getEventPlayMenu(l);
				play_menu.show(e.getComponent(),
						e.getX(), e.getY()-10);
				play_menu.setVisible(true);
				if (l.size() == 1)
					fireRequestInfoLine(l.get(0).getLongDescription());
				else {
					fireRequestInfoLine(l.size()+" events at this location");
				}
				showingInfoLine = true;
				return true;
			} 
			
			// A click away from events clears the info line only once. After that, showingInfoLine
			// is false and the click returns false.
			if (showingInfoLine) {
				showingInfoLine = false;
				fireRequestInfoLine("");
				fireRequestToolTip("");
				fireHideToolTip();
				if (play_menu != null) {
					play_menu.setVisible(false);
				}
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public boolean mouseDragged(MouseEvent e) {

		return false;
	}

	/**
	 * If the mouse is hovering around an event, display its title
	 */
	public boolean mouseMoved(MouseEvent ev) {
		List<QuakeInfo> qi_list = findQuakeEventsFromMouseEvent(ev);
		if (qi_list != null ) {
			if (qi_list.size() > 0) {
				String infoText = qi_list.size()+" events at this location";
				String toolTipText = "Click to replay from " + qi_list.size()+" events";
				if (qi_list.size() == 1) {
					infoText = qi_list.get(0).getLongDescription();
					toolTipText = "Click to replay " + qi_list.get(0).getShortDescription();
				}
				fireRequestInfoLine(infoText);
				fireRequestToolTip(toolTipText);
				showingInfoLine = true;

				return true;
			}
		}

		// Clears the info line and tooltip once when the pointer leaves the events, then stops
		// consuming moves.
		if (showingInfoLine) {
			showingInfoLine = false;
			fireRequestInfoLine("");
			fireRequestToolTip("");
			fireHideToolTip();
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.bbn.openmap.event.MapMouseListener#mouseMoved()
	 */
	public void mouseMoved() {}
	//MapMouseListener methods

	////////
	//Unit Test
	public static void main(String[] args) {

		System.out.println("EventHistoryLayer: Running Class Unit Test...");

		debug = true;

		try {
			EEWProperties.load();

			// Uses the private constructor directly, so this instance is separate from the one
			// getInstance returns.
			EventHistoryLayer ehl = new EventHistoryLayer();

			ehl.startExampleLoader("Standard");

			try {
				ehl.exampleFileLoaderThread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			System.out.println("Example loader thread state: "+ehl.exampleFileLoaderThread.getState());


			// The join waits only for the file thread. The cache update runs later on the event
			// dispatch thread through invokeLater, hence the fixed wait.
			System.out.println("Waiting 5 seconds for the qem loader subtask to complete... ");
			Thread.sleep(5000);		//wait 5 seconds

			ehl.startHistoryLoader();

			try {
				ehl.historyFileLoaderThread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			System.out.println("History loader thread state: "+ehl.historyFileLoaderThread.getState());


			System.out.println("Waiting 5 seconds for the qem loader subtask to complete... ");
			Thread.sleep(5000);		//wait 5 seconds


			System.out.println("qem cache contains : "+ehl.qem.getCache().size());


		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("EventHistoryLayer: Class Unit Test Completed Successfully!");
		System.exit(0);

	}
	//main
	//end Unit Test
}
