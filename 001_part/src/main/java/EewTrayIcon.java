import java.awt.Component;
import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A tray icon which creates and manages a Swing popup menu.
 * 
 */
public class EewTrayIcon extends TrayIcon {

	private JPopupMenu popupMenu = null;

	/**
	 * Constructor
	 * 
	 * @see EewTrayIcon#EewTrayIcon(Image, String, JPopupMenu)
	 * @param image
	 *            Tray Icon image
	 */
	public EewTrayIcon(Image image) {
		this(image, null);
	}

	/**
	 * Constructor
	 * 
	 * @see EewTrayIcon#EewTrayIcon(Image, String, JPopupMenu)
	 * @param image
	 *            Tray Icon image
	 * @param tooltip
	 *            Tray Icon tooltip
	 */
	public EewTrayIcon(Image image, String tooltip) {
		this(image, tooltip, null);
	}

	/**
	 * Constructor
	 * 
	 * @param image
	 *            Tray Icon image
	 * @param tooltip
	 *            Tray Icon tooltip
	 * @param menu
	 *            JPopupMenu object or NULL to do nothing
	 */
	public EewTrayIcon(Image image, String tooltip, JPopupMenu menu) {
		super(image, tooltip);
		// Without a menu, no listeners are attached and getJPopupMenu returns null.
		if (menu == null)
			return;

		this.popupMenu = menu;

		// Assign listeners to menu items
		for (Component c : this.popupMenu.getComponents())
			if (c instanceof JMenuItem)
				c.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (popupMenu.isShowing())
							popupMenu.setVisible(false);
					}
				});
		this.popupMenu.setLightWeightPopupEnabled(true);

		// Each press toggles the menu: it hides the menu if showing, otherwise it opens the menu
		// at the press location.
		addMouseListener(new MouseAdapter() {
			/** Toggles the popup menu when the tray icon is pressed */
			@Override
			public void mousePressed(MouseEvent e) {
				if (popupMenu.isShowing())
					popupMenu.setVisible(false);
				else
					showJPopupMenu(e);
			}
		});
		// Any click inside the popup closes it.
		popupMenu.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.out.println("\n\nmouse clicked in the popup\n\n");
				popupMenu.setVisible(false);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				System.out.println("\n\nmouse pressed in the popup\n\n");
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});
	}

	/**
	 * Display the popup menu at mouse location.
	 * 
	 * @param e
	 *            The triggering mouse event
	 */
	protected void showJPopupMenu(MouseEvent e) {
		if (this.popupMenu != null) {
			// Places the menu at the event's x and y coordinates.
			this.popupMenu.setLocation(e.getX(), e.getY());
			this.popupMenu.setVisible(true);
		}
	}

	/**
	 * Get popup menu object.
	 * 
	 * @return The popup menu, or NULL if none was given
	 */
	public JPopupMenu getJPopupMenu() {
		return this.popupMenu;
	}
}
