/*
 * Shows an image in an undecorated window centered on the screen and removes it after a delay or
 * on a mouse press. The constructor does all the work: it sets translucency, loads the image into
 * a label, sizes and centers the window, and shows it. It then starts a background thread that
 * sleeps and asks the Swing event thread to hide and dispose the window. The shorter constructors
 * fill in DEFAULT_FILENAME and DEFAULT_TIME.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * <p>This class provides a process splashscreen.</p>
 * 
 * <p> It can show an Image at the center of the screen for
 * a specified time, or a default image and default time.
 * </p>
 */
public class SplashWindow extends JWindow {
	//  this time is in milliseconds or 5 seconds
	/** 
	 * constant DEFAULT_TIME for default wait time in msecs
	 */	
	public final static int DEFAULT_TIME = 5000;
	
	/** 
	 * constant DEFAULT_FILENAME for default splash screen filename
	 */
	public static final String DEFAULT_FILENAME = "data/images/EEWDisplay-Splash.png";

	public SplashWindow(String fileName) {
		this(fileName, DEFAULT_TIME);
	}

	public SplashWindow(int time) {
		this(DEFAULT_FILENAME, time);
	}

	public SplashWindow() {
		this(DEFAULT_FILENAME, DEFAULT_TIME);
	}

	public SplashWindow(String fileName, final int waitTimeMillis) {	
		try {
			// Where the platform lacks translucency setOpacity throws
			// UnsupportedOperationException, and the catch falls back to an opaque white
			// background.
			super.setOpacity( (float) 0.8); //make a translucent window
		} catch ( UnsupportedOperationException e ) {
			super.setBackground(new Color( 255, 255, 255)); //make a white window where translucency is unsupported
		}

		JLabel l = new JLabel(new ImageIcon(fileName));
		getContentPane().add(l, BorderLayout.CENTER);
		// pack sizes the window to the image before centering needs that size: a 400x300 image on
		// a 1920x1080 screen is placed at (760, 390).
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(screenSize.width / 2 - (getWidth() / 2),
				screenSize.height / 2 - (getHeight() / 2));

		// add mouse listener
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				setVisible(false);
				dispose();
			}
		});

		// Setup the runnable methods
		final Runnable closerRunner = new Runnable() {
			public void run() {
				System.out.println( "SplashWindow: Closing Splash Screen" );
				setVisible(false);
				dispose();
			}
		};

		// The waiting thread
		Runnable waitRunner = new Runnable() {
			// The sleep runs off the event thread so the interface stays responsive, and closing
			// is handed back through invokeAndWait so the window is changed on the event thread.
			public void run() {
				try {
					//wait for amount of time the splash screen should be
					//displayed
					Thread.sleep(waitTimeMillis);
					//close the Splash
					SwingUtilities.invokeAndWait(closerRunner);
				} catch (InterruptedException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
		
		//show the splashscreen
		System.out.println( "SplashWindow: Showing Splash Screen Image: " + fileName );
		setVisible(true);

		//start the thread to wait some time before removing the splash window
		Thread splashThread = new Thread(waitRunner, "Splash Screen Wait Thread");
		splashThread.start(); // no join needed
	}
	
	/**
	 * Unit test for class SplashWindow
	 * 
	 * @param args: unused
	 */
	public static void main(String[] args) {
        new SplashWindow();
	}	
}
