/*
 * Lists the health states a system can report, each with a value, text, match pattern, color and
 * tray icon name. LookupStatus maps a status string to a level by lowercasing it and testing
 * patterns in declaration order; htmlColor turns the color into an HTML attribute.
 */
import java.awt.Color;

public enum SystemHealthLevel {
	UNKNOWN (0, "UNKNOWN", "unknown", Color.gray, false, "trayicon-gray") ,
	OK (1, "OK", "(ok)|(on)", Color.green, false, "trayicon-green") ,
	WARNING (2, "WARNING", "warning", Color.yellow, true, "trayicon-yellow") ,
	ERROR (3, "ERROR", "(error)|(off)", Color.red, true, "trayicon-red") ,
	OFFLINE (4, "OFFLINE", "(offline)", Color.cyan, true, "trayicon-cyan") ;
	
	private final int value;
	private final String text;
	private final String pattern;
	private final Color color;
	private final Boolean invert;
	private String iconName;

	private SystemHealthLevel( int value, String text, String pattern, Color color, boolean invert, String iconName ) {
		this.value = value;
		this.text = text;
		this.pattern = pattern;
		this.color = color;
		this.invert = invert;
		this.iconName = iconName;
	}

	public int value() {
		return value;
	}

	public String text() {
		return text;
	}

	public Color color() {
		return color;
	}

	/**
	 * This is the html color specifier for this error status for use in html embedded strings.
	 * It can either be a " color=\"#" + rgbval + "\"" if text or
	 * " bgcolor=\"#" + rgbval + "\"" if backgrounding.
	 */
	public String htmlColor() {
		if ( invert == false ) {
			// The 0x777777 mask clears alpha and each channel's high bit, so green 0x00FF00
			// becomes 007700 text.
			return " color=\"#" + String.format( "%06x", color.getRGB() & 0x777777 ) + "\"" ;
		} else {
			return " bgcolor=\"#" + String.format( "%06x", color.getRGB() & 0xFFFFFF ) + "\"" ;
		}
	}

	public String iconName() {
		return iconName;
	}

	public void setIconName( String iconName ) {
		this.iconName = iconName;
	}
	
	public static SystemHealthLevel LookupStatus( String status ) {
		if ( status == null )
			return UNKNOWN;
		
		for ( SystemHealthLevel level : values() ) {
			// matches needs the whole lowercased string to fit, so "off" gives ERROR but "power
			// off" gives UNKNOWN.
			if ( status.toLowerCase().matches( level.pattern ) ) {
				return level;
			}
		}

		return UNKNOWN;
	}
}
