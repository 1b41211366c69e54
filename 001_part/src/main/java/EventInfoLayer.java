/*
 * Shows the current earthquake warning on the map as a stack of overlays: a top intensity banner,
 * an event panel at the bottom left, a false-alarm banner, a follow-up note and a centred status
 * message. Quake callbacks pass the event to the inner graphic loader, which rebuilds one
 * OMGraphicList on a one-second timer while an event is active and hands it to the plug-in's
 * receiver. Cancel and timeout stop that refresh, redraw once, and schedule a CleanupTask after
 * the configured display time. Health notifications also force a redraw. The outer fields
 * cur_event, isactive and showIntensityMsg are shared by the layer callbacks, the loader and the
 * cleanup task.
 */
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.plugin.PlugInLayer;
import com.bbn.openmap.plugin.graphicLoader.GraphicLoaderPlugIn;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import javax.swing.ImageIcon;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class EventInfoLayer extends PlugInLayer implements QuakeEventListener, NotifierTemplate.Listener<SystemHealthLevel> {
	
	private EventInfoGraphicLoader eventInfoGraphicLoader = null;

	/**
	 * The event currently shown; every graphic builder reads it, and when it is null only the
	 * health and audio text can appear.
	 */
	private QuakeEvent cur_event = null;
	
	//at any given moment the easy display timer could be running or not	
	private boolean isactive = false;
	
	/**
	 * Gates the top intensity banner; addEvent sets it, while eventCancel and CleanupTask clear
	 * it.
	 */
	private boolean showIntensityMsg = false;

	/**
	 * A cancelled java.util.Timer cannot schedule again, so each cancel or timeout builds a fresh
	 * one after cancelling the old one.
	 */
	Timer cleanupTimer = null;		
	
	public EventInfoLayer() {
		super();
		cleanupTimer = new Timer();
		this.eventInfoGraphicLoader = new EventInfoGraphicLoader();
		GraphicLoaderPlugIn plugIn = new GraphicLoaderPlugIn();
		plugIn.setGraphicLoader(eventInfoGraphicLoader);
		setPlugIn(plugIn);
		
		// Registering makes onNotify redraw the layer whenever the health level changes.
		HealthNotifier.getInstance().register(this);
	}
	
	public void eventNew(QuakeEvent event)
	{
		//update the graphics via plug-in
		eventInfoGraphicLoader.addEvent( event );
	}
	
	public void eventUpdate(QuakeEvent event)
	{
		eventInfoGraphicLoader.addEvent( event );
	}
	

	public void eventCancel(QuakeEvent cur_event)
	{
		// Drops any cleanup still pending from an earlier cancel or timeout, so only the newest
		// delay counts.
		cleanupTimer.cancel();
		this.cur_event = cur_event;
		// Unlike a timeout, a cancel hides the intensity banner at once instead of waiting for
		// CleanupTask.
		showIntensityMsg = false;
		eventInfoGraphicLoader.removeEvent();
		
		//schedule the cleanup after a configurable delay
		int secs = EEWProperties.getWarningDisplayTime();
		System.out.println( "EIL.eventCancel scheduling CleanupTask in " + secs + " seconds");
		cleanupTimer = new Timer();
		// The property is in seconds and schedule takes milliseconds, e.g. 30 becomes 30000.
		cleanupTimer.schedule( new CleanupTask(), secs * 1000);
	}

	public void eventTimeOut(QuakeEvent cur_event)
	{
		// showIntensityMsg is left as it is here, so the banner stays up until the cleanup runs.
		cleanupTimer.cancel();
		this.cur_event = cur_event;
		eventInfoGraphicLoader.removeEvent();
		
		//schedule the cleanup after a configurable delay
		int secs = EEWProperties.getWarningDisplayTime();
		System.out.println( "EIL.eventTimeOut scheduling CleanupTask in " + secs + " seconds");
		cleanupTimer = new Timer();
		cleanupTimer.schedule( new CleanupTask(), secs * 1000);
	}

	public void eventFollowUp(QuakeEvent event)
	{
		//update the graphics via plug-in
		eventInfoGraphicLoader.addEvent( event );
	}	
	
	/**
	 * Scales with window width and caps by height and the configured maximum, e.g. width 1200
	 * gives 1200*1200*2/3/10000 = 96, and height 800 then caps it to 80.
	 */
	public static int GetIntensityFontSize(Projection projection){
		int windowArea = projection.getWidth()*projection.getWidth()*2/3;
		int fontSize = windowArea/10000;
		if( fontSize > projection.getHeight()/10 ){
			fontSize= projection.getHeight()/10;
		}
		
		if( fontSize > EEWProperties.getMaxIntensityFont() )
			fontSize = EEWProperties.getMaxIntensityFont();

		return fontSize;
	}	
	
	/**
	 * Breaks at the last space at or before maxLength, or hard-cuts at maxLength when there is
	 * none. The space starts the next piece, e.g. "aaa bbb ccc" with 5 gives "aaa", " bbb", "
	 * ccc". An empty string gives an empty list.
	 */
	public static ArrayList<String> SplitString(String main, int maxLength) {
		int idx;
		String s = main;

		int len = s.length();
		int start_len = len;
		ArrayList<String> result = new ArrayList<>();

		while (len > maxLength) {
			idx = s.lastIndexOf(" ", maxLength);
			// A space only at index 0 would yield an empty piece and loop forever, so it is
			// treated as no space.
			if (idx <= 0) {
				idx = maxLength;
			}

			result.add(s.substring(0, idx));
			s = s.substring(idx);
			len = s.length();
		}

		if( len > 0) {
			result.add(s);
		}

		return result;
	}

	private class EventInfoGraphicLoader extends AbstractGraphicLoader{

		int intensity = 0;
		String intensityText = "";

		public EventInfoGraphicLoader(){
			super();
			// One-second updates keep the remaining-time countdown current while the timer runs.
			setUpdateInterval(1000);  //timer creates an update once a sec
			createTimer();
		}
		
		@Override
		public void manageGraphics() {

			OMGraphicList omgl = new OMGraphicList();

			// An exception in one builder skips the builders after it, but whatever was already
			// added is still handed on.
			try{
				omgl.add( getIntensityMessageGraphicList() );
				omgl.add( getEventGraphicList() );
				omgl.add( getFalseAlarmMessageGraphicList() );
				omgl.add( getFollowUpGraphicList() );
				omgl.add( getWarningList() );
			}catch(Exception e){
				e.printStackTrace();
			}
			
			OMGraphicHandler ghl = getReceiver();
            // Nothing is drawn until the plug-in has a receiver attached.
            if(  ghl != null ) {
				ghl.setList(omgl);
			}
		}

		public void addEvent(QuakeEvent event) {
			// A new or updated event cancels the pending cleanup so it cannot clear the fresh
			// banner; stopping first restarts the refresh cycle.
			cleanupTimer.cancel();
			getTimer().stop();
			EventInfoLayer.this.cur_event = event;
			if (EventInfoLayer.this.cur_event != null) {
				EventInfoLayer.this.isactive = true;
				EventInfoLayer.this.showIntensityMsg = true;
				// Rounds to the nearest level, e.g. 4.5 becomes 5 and 4.49 becomes 4.
				intensity = (int)(EventInfoLayer.this.cur_event.getIntensity() + 0.5);
				intensityText =  SeismicUtils.getIntensityText(intensity) + " Shaking Expected";

				getTimer().start();
			} else
				removeEvent();
		}

		/**
		 * Clearing isactive makes the panel show "--" for remaining time; the single
		 * manageGraphics call draws that final state after the refresh stops.
		 */
		public void removeEvent() {
			EventInfoLayer.this.isactive = false;

			getTimer().stop();
			manageGraphics();
		}

		private OMText getBannerText(String displayText) {
			Projection projection = EventInfoLayer.this.getProjection();
			int fsize = GetIntensityFontSize(projection);
			int x = projection.getWidth()/2;
			// Placing the baseline at 0.9 of the font size keeps the text inside the bar below,
			// which is 1.2 times the font size tall.
			OMText banner = new OMText( x, (int)( fsize * 0.9 ), displayText, new Font("SansSerif", Font.PLAIN, fsize), OMText.JUSTIFY_CENTER);
			banner.setLinePaint(Color.black);
			return banner;
		}

		public OMGraphicList getIntensityMessageGraphicList(){
			OMGraphicList omgl = new OMGraphicList();

			if( cur_event == null  || !showIntensityMsg)
				return omgl;

			OMText banner = getBannerText(intensityText);
			omgl.add(banner);

			Projection projection = EventInfoLayer.this.getProjection();
			int fsize = banner.getFont().getSize();
		
			int heightH = (int)(fsize * 1.2);
			int captionWidth = projection.getWidth()-fsize*intensityText.length()/4;
			// Reduces to fsize*length/4/9/3 with integer division, e.g. fsize 80 and 23 characters
			// give 460/9 = 51, then 17 pixels per block.
			int wH = (projection.getWidth()-captionWidth)/9/3; //blocks are about 3 chars wide 
			int v=(int)(0);
			// Blocks 1 to intensity run from the left edge. At the current intensity, v jumps so
			// the remaining 10-i blocks end at the right edge. The warning bar, added after them,
			// fills the gap in the event's intensity colour.
			if(intensity>1 && EEWProperties.getShowIntensityGradient()){
				for(int i=1;i<11;i++){
					int c=v;
					v+=wH;
					OMRect level = new OMRect(c,0,v,heightH);
					Color c1 = EEWSymbol.getColorForIntensity(i-1,220);
					Color c2 = EEWSymbol.getColorForIntensity(i,220);
					// Each block blends from the colour of the level below to its own level, both
					// at alpha 220.
					GradientPaint gp = new GradientPaint(c, 0, c1, v, 0, c2);
					level.setFillPaint(gp);
					if(i == intensity)
						v = projection.getWidth()-(10-i)*wH;
					omgl.add(level);
				}
			}
			OMRect warningBar = new OMRect(0,0,projection.getWidth(), heightH);
			warningBar.setFillPaint(EEWSymbol.getColorForIntensity(intensity, 220));

			omgl.add(warningBar);

			return omgl;
		}
		
		//Shows the health summary, test/playback notice and audio text as one message
		public OMGraphicList getWarningList(){
			OMGraphicList omgl = new OMGraphicList();
			Projection projection = EventInfoLayer.this.getProjection();
			// Font size comes from window area, e.g. 1200x800 gives 48, capped at half the maximum
			// intensity font.
			int fsize = projection.getWidth()*projection.getHeight()/20000;
			
			if( fsize > EEWProperties.getMaxIntensityFont()/2 )
				fsize = EEWProperties.getMaxIntensityFont()/2;
			
			String text = "";

			String healthMessage = HAMessageHandler.getInstance().getHealthSummary();
			if( ( healthMessage != null ) && ( healthMessage.length() > 0 )){
				if( text.length() > 0 )
					text += "\n";
				text += healthMessage;
			}
			
			if( cur_event != null ){
				if( text.length() > 0 ){
					// Each extra line shrinks the int font by a quarter with truncation, e.g. 48,
					// then 36, then 27.
					fsize *= 0.75;

					text += "\n";
				}
				
				if( cur_event.category == EventCategory.TEST ){
					text += "THIS IS A TEST ";
				}else if( cur_event.category == EventCategory.PLAYBACK ){
					text += "PLAYBACK";
				}

        	}
			String audioText = WarningAnnouncer.getAudioText(cur_event);
			if( audioText != null ) {
				if (audioText.length() > 0) {
					if (text.length() > 0) {
						fsize *= 0.75;
						text += "\n";
					}

					text += audioText;
				}
			}
			
			if( text.length() > 0 ) {
				int x = projection.getWidth()/2;
				int y = projection.getHeight()/4;
				// In windows under 750 pixels tall, the message moves to two-thirds of the width.
				if( projection.getHeight() < 750 ){
					x = projection.getWidth()*2/3;
				}
				OMText warning = new OMText( x, y, text, new Font("SansSerif", Font.BOLD, fsize), OMText.JUSTIFY_CENTER);
				warning.setLinePaint(EEWSymbol.MessageColor);
				omgl.add(warning);
			}
			

			return omgl;
				
		}

		public OMGraphicList getFalseAlarmMessageGraphicList() {
			OMGraphicList omgl = new OMGraphicList();

			// A false alert gets a cyan "Alert Cancelled" banner over a black bar the width of the
			// window.
			if (cur_event != null && cur_event.isFalseAlert()) {
				OMText banner = getBannerText("Alert Cancelled");
				banner.setLinePaint(Color.cyan);

				int heightH = (int) (banner.getFont().getSize() * 1.1);
				Projection projection = EventInfoLayer.this.getProjection();
				OMRect warningBar = new OMRect(0, 0, projection.getWidth(), heightH);
				warningBar.setFillPaint(Color.black);

				omgl.add(banner);
				omgl.add(warningBar);
			}

			return omgl;
		}

		public OMGraphicList getFollowUpGraphicList() {
			OMGraphicList omgl = new OMGraphicList();

			if (cur_event != null && cur_event.follow_up_text != null && cur_event.follow_up_text.length() > 0) {
				Projection projection = EventInfoLayer.this.getProjection();
				float scale = EEWProperties.getHdpiFontSizeMultiplier();
				int fsize = (int) (15 * scale);
				Font bannerfont = new Font("SansSerif", Font.PLAIN, fsize);
				// The note sits 320 scaled pixels from the right edge. It starts one line below
				// the intensity bar, whose height is 1.2 times GetIntensityFontSize.
				int textx = projection.getWidth() - (int) (320 * scale);
				int texty = (int) (GetIntensityFontSize(projection) * 1.2) + fsize;

				// The leading space and the 40-character split keep the note narrow; pieces keep
				// their leading spaces when joined.
				ArrayList<String> sl = SplitString(" " + cur_event.follow_up_text, 40);
				String s = " Follow-up type: " + cur_event.follow_up_type + "\n" + String.join(" " + System.lineSeparator(), sl);
				OMText text = new OMText(textx, texty, s, bannerfont, OMText.JUSTIFY_LEFT);
				text.setUseMaxWidthForBounds(true);
				text.setFillPaint(EEWSymbol.makeTransparent(Color.darkGray, 240));
				text.setLinePaint(Color.white);

				omgl.add(text);
			}

			return omgl;
		}

		public OMGraphicList getEventGraphicList(){
			OMGraphicList omgl = new OMGraphicList();

			if( cur_event == null  )
				return omgl;

			Projection projection = EventInfoLayer.this.getProjection();
			int heightH = (int)(projection.getHeight());

			ImageIcon img = EEWSymbol.createEpicenterImage();

			OMRaster ra = EEWSymbol.imageToOMRaster(cur_event.lat, cur_event.lon, img);
			omgl.add(ra);

			float scale = EEWProperties.getHdpiFontSizeMultiplier();
			int fsize = (int)(15 * scale);
			int line_space = (int)(fsize * 1.2);
			Font defaultfont = new Font("SansSerif", Font.PLAIN, fsize);

			//header line is  larger font
			fsize += 5;
			int line_space_header = (int)(fsize * 1.2);
			Font headerfont = new Font("SansSerif", Font.PLAIN, fsize);

			// Box height for scale 1: 5*18 + 2*24 + 90 = 228, plus 230 + 90 for the big numbers
			// and 20 padding, gives 568, so the panel top is the window height minus 568.
			int remaining_pixels = 5 * line_space + 2 * line_space_header + 90;
			int rem_fsize = 230;
			int rom_fsize = 90;
			remaining_pixels += rem_fsize + rom_fsize;

			remaining_pixels += (int)(20 * scale);
			Color mapboxColor = Color.gray;
			Color textColor = Color.orange;
			int boxwidth = (int)(450 * scale);
			int boxheight = remaining_pixels;
			int inset = 10;

			int top = heightH  - boxheight;
			int left = inset;
			int width = boxwidth;

			//metadata info
			int pad=5;
			int textLeft=left+5;
			int textTop=top+line_space+pad;
			
			Vector<String> metadata = new Vector<String>();

			metadata.add("Event " + cur_event.ID);
			metadata.add("Origin Time " + cur_event.original_orgtime.toString());
			metadata.addAll(EEWDisplay.getInstance().event_location);

			int lines = metadata.size();

			OMText mtext = new OMText( textLeft, textTop, String.join("\n", metadata), defaultfont, OMText.JUSTIFY_LEFT );
			mtext.setLinePaint(Color.black);
			omgl.add(mtext);
			// The metadata background ends below the listed lines plus three paddings, and the
			// dark box below it starts here.
			int mapbox_top = top + lines * line_space + 3 * pad;

			// The four ints are corner coordinates, so this rect spans vertically from top to
			// mapbox_top.
			OMRect back = new OMRect( left, top, width, mapbox_top);
			back.setLinePaint(mapboxColor);
			back.setFillPaint(  EEWSymbol.getColorForIntensity(intensity, 220) );
			omgl.add(back);

			top = mapbox_top;
			left = inset + 15 ;//normal text indentation


			OMText remtext = new OMText( left, top+15+fsize, "Remaining Time", headerfont, OMText.JUSTIFY_LEFT );
			remtext.setLinePaint(textColor);
			omgl.add(remtext);
			top += fsize;


			int remaining_time = -1;
			String remStrVal = "--";

			// The countdown shows only while active, and a negative warning time is clamped to 0.
			if(isactive){

				remaining_time = SeismicUtils.calculateWarningTime(cur_event);

				if(remaining_time<0)
					remaining_time = 0;

				remStrVal = ((Integer)remaining_time).toString();

			}
			OMText remCount = new OMText( left, top+rem_fsize-20, remStrVal,  new Font("SansSerif", Font.PLAIN, rem_fsize), OMText.JUSTIFY_LEFT );
			remCount.setLinePaint(textColor);
			omgl.add(remCount);
			top += rem_fsize;


			OMText pga = new OMText( left, top+fsize, "Expected Intensity", headerfont, OMText.JUSTIFY_LEFT );
			pga.setLinePaint(textColor);
			omgl.add(pga);
			top += fsize;

			String roman;
			try{
				// An intensity the converter rejects is shown as "-" instead of failing the whole
				// panel.
				roman = RomanConversion.IntegerToRoman(intensity);
			}catch( NumberFormatException e ){
				roman = "-";
				System.out.println("Error converting intensity to roman value. " + e.toString() );
			}

			OMText pgav = new OMText( left, top+rom_fsize+15, roman, new Font("SansSerif", Font.PLAIN, rom_fsize), OMText.JUSTIFY_LEFT );
			pgav.setLinePaint(textColor);
			omgl.add(pgav);

			//mag area is located in the right half of the map box.
			int midleft = inset + width/2;
			int mtop = top;

			String mStrVal = "0.0";
			mtext = new OMText( midleft, mtop, "Estimated Magnitude", headerfont, OMText.JUSTIFY_LEFT );
			mtext.setLinePaint(textColor);
			omgl.add(mtext);
			mtop += rom_fsize/2 + 15;

			mtop += 10;//extra padding below label

			DecimalFormat df = new DecimalFormat("0.0");
			mStrVal = df.format(cur_event.mag);
			int mag_fsize = rom_fsize/2;
			OMText mag_text = new OMText( midleft, mtop, mStrVal, new Font("SansSerif", Font.PLAIN, mag_fsize), OMText.JUSTIFY_LEFT );
			mag_text.setLinePaint(textColor);
			omgl.add(mag_text);

			// Bands are above 0.7 or exactly 0.7 for High, between 0.4 and 0.7 exclusive for
			// Moderate, and otherwise Low, so 0.4 itself is Low.
			String likelihood = "Low";
			if( cur_event.likelihood > .4 && cur_event.likelihood < .7 )
				likelihood = "Moderate";
			else if( cur_event.likelihood >= .7  )
				likelihood = "High";

			top +=   rom_fsize + 15 + line_space+15;

			OMText likelihood_text = new OMText( left, top, "Probability of Correct Alarm: " + likelihood, defaultfont, OMText.JUSTIFY_LEFT);
			likelihood_text.setLinePaint(Color.white);
			omgl.add(likelihood_text);

			// A translucent navy box spans from mapbox_top down to just below the likelihood line.
			OMRect mbox = new OMRect( inset, mapbox_top, boxwidth, top + pad * 2 );
			mbox.setLinePaint(mapboxColor);
			mbox.setFillPaint(new Color(0, 0, 100, 100));
			omgl.add(mbox);

			return omgl;
		}
	}

	/**
	 * Runs on the Timer thread after the display time. It hides the banner, and it forgets the
	 * event only for a false alert, so a cancelled warning's panel vanishes while other events
	 * stay shown with "--".
	 */
	public class CleanupTask extends TimerTask
	{
		public void run() {
			System.out.println( "EIL.CleanupTask running" );
			showIntensityMsg = false;

			if( cur_event != null && cur_event.isFalseAlert() )
				cur_event = null;

			eventInfoGraphicLoader.manageGraphics();
		}
	}

	@Override
	public void onNotify(Date notification_time, SystemHealthLevel notification_data, String state_description) {
		// The level is kept in the static field; the redraw picks up the new health summary text.
		system_status = notification_data;

		eventInfoGraphicLoader.manageGraphics();
	}

	static SystemHealthLevel system_status = SystemHealthLevel.UNKNOWN;
}
