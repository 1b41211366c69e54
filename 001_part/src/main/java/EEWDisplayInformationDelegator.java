/*
 * Filters the lines that an OpenMap information delegator shows as labels. It skips bare decimal
 * numbers on line zero, and shortens other lines before they reach setLabel.
 */
import com.bbn.openmap.InformationDelegator;

import java.util.regex.Pattern;

public class EEWDisplayInformationDelegator extends InformationDelegator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Needs digits, a dot and digits, such as "12.5"; "12" and "-1.5" do not match.
	 */
	private final static Pattern DOUBLE_PATTERN = Pattern.compile("([0-9])+\\.([0-9]+)");
	
	private static boolean isFloat(String inStr) {
		return DOUBLE_PATTERN.matcher(inStr).matches();
	}
	
	@Override
	public void displayInfoLine(String infoLine, int lineNumber) {

		if (infoLineHolder != null) {
			
			if (infoLine != null && isFloat(infoLine) && lineNumber == 0) {  // skip plain numeric values on the first line
				return;
			}
			// Example: "Station A - x, y (10, 20)" is shortened to "Station A". A null or empty
			// line becomes a single space.
			int breakPoint = infoLine != null ? infoLine.indexOf(" - x, y (") : -1;   // cut off the coordinate suffix
			if (breakPoint < 0) {
				breakPoint = infoLine != null ? infoLine.length() : 0;	
			}
			String line = infoLine != null && infoLine.length() > 0 ? infoLine.substring(0, breakPoint) : " ";		
			setLabel(line, lineNumber);
		}		
	}
}
