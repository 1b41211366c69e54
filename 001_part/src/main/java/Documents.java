/*
 * Holds the documentation settings read from a properties file in static fields, and downloads
 * newer documents named by remote update descriptors. loadDocProps must run first: it records the
 * file path and fills the current fields. getLatestDocs calls getUpdates, which reads the first
 * reachable descriptor into the latest fields. When a version string differs, it downloads the
 * file, writes the new version and name back to the shared Properties, saves the file and reloads
 * it so the getters reflect the change. isUpdateAvailable reads latestVersion, so it only reports
 * an update after getUpdates has run.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;

public class Documents {

	//
	// This module manages access to the current product documents and
	// fetches newer versions from remote servers.
	//

	// Class constants:
	public static final String PROPERTY_FILENAME = "doc.properties";

	// Module stored values from the doc.properties file
	private static String propfilepath = "";
	/**
	 * Shared across calls and never cleared, so each load merges keys into what is already there.
	 * It is also the object saved back to disk.
	 */
	private static Properties prop = new Properties();

	private static String updateUrl =  "";
	private static String downloadUrl =  "";
	private static String stationFileList =  "";
	private static String vs30FileList =  "";

	private static String currentElaFile =  "";
	private static String currentElaVersion =  "";
	private static String currentAbout =  "";
	private static String currentChanges =  "";
	private static String currentReadme =  "";
	private static String currentGuideVersion =  "";
	private static String currentGuide =  "";

	private static String latestVersion =  "";
	private static String latestUpdateText =  "";

	private static String latestElaUrl =  "";
	private static String latestElaVersion =  "";
	private static String latestGuideUrl =  "";
	private static String latestGuideVersion =  "";

	private static boolean debug =  false;

	public static void loadDocProps(String propfilepath) throws IOException, IllegalArgumentException {

		Documents.propfilepath = propfilepath;

		prop.load(new FileInputStream(Documents.propfilepath));

		// These four use no default, so they are null when the key is missing; getUpdates checks
		// updateUrl for null for this reason.
		updateUrl = prop.getProperty("UPDATE_URL");
		downloadUrl = prop.getProperty("DOWNLOAD_URL");
		stationFileList = prop.getProperty("STATION_FILE_LIST");
		vs30FileList = prop.getProperty("VS30_FILE_LIST");

		// The document entries default to an empty string, so their getters never return null
		// after a load.
		currentElaFile = prop.getProperty("ELA", "");
		currentElaVersion = prop.getProperty("ELA_VERSION", "");
		currentAbout = prop.getProperty("ABOUT", "");
		currentChanges = prop.getProperty("CHANGES", "");
		currentReadme = prop.getProperty("README", "");
		currentGuideVersion = prop.getProperty("USERGUIDE_VERSION", "");
		currentGuide = prop.getProperty("USERGUIDE", "");
	}

	public static String getElaVersion() {
		return currentElaVersion;
	}

	public static String getElaFile() {
		return currentElaFile;
	}

	public static String getGuideVersion() {
		return currentGuideVersion;
	}

	public static String getGuide() {
		return currentGuide;
	}

	public static String getAbout() {
		return currentAbout;
	}

	public static String getChanges() {
		return currentChanges;
	}

	public static String getReadme() {
		return currentReadme;
	}

	public static String getDownloadURL() {
		return downloadUrl;
	}

	public static String getStationFileList() {
		return stationFileList;
	}

	public static String getVs30FileList() {
		return vs30FileList;
	}

	public static String getLatestVersion() {
		return latestVersion;
	}
	public static String getUpdateText() {
		return latestUpdateText;
	}

	// Query the remote servers for updates and store the latest version information
	// from the first source that can be read
	private static void getUpdates() {

		boolean success = false;
		Properties prop_updates =  new Properties();

		if ((updateUrl == null) || (updateUrl.equals(""))) {
			System.out.println("Warning: UPDATE_URL is empty!");
			return;
		}

		// Sources are tried in order, and the loop stops at the first one that loads. Empty
		// entries, for example from "a,,b", are skipped, and a failing source only prints a
		// message.
		String[] sources = updateUrl.split(",");    // comma-separated list of sources

		for (String source: sources) {
			System.out.println("Checking for software update at " + source);
			if ((source == null) || (source.equals(""))) {
				continue;
			}
			URL url = null;
			try {
				url = new URL(source);
				BufferedInputStream in = new BufferedInputStream(url.openStream());
				prop_updates.load(in);
				in.close();

				success = true;
				break;
			} catch (MalformedURLException e) {
				System.out.println("Error trying to get to resource: " + source
					+ e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}

		// If no source loaded, the latest fields keep their previous values, which are empty
		// strings at startup.
		if (success) {
			// A missing key falls back to the current value, which the version checks in
			// getLatestDocs then treat as unchanged.
			latestElaVersion = prop_updates.getProperty("ELA_VERSION", currentElaVersion);
			latestElaUrl = prop_updates.getProperty("ELA_URL", currentElaFile);

			latestGuideVersion = prop_updates.getProperty("USERGUIDE_VERSION", currentGuideVersion);
			latestGuideUrl = prop_updates.getProperty("USERGUIDE_URL", currentGuide);

			latestVersion = prop_updates.getProperty("VERSION", null);	// don't default to EEWDisplay's version
			if (latestVersion == null) {
				// try "old" upper case V version
				latestVersion = prop_updates.getProperty("Version", "");
			}
			latestUpdateText = prop_updates.getProperty("UPDATE_TEXT", "");

			if (debug) {
				prop_updates.list(System.out);
			}
		}
	}

	/**
	 * Check and get latest documentation
	 */
	public static void getLatestDocs() {

		getUpdates();

		boolean propChanged =  false;
		String elaFilename =  "";
		String userGuideFilename =  "";

		// Any difference between the strings triggers a download, not only a newer version. An
		// empty latest version never does.
		if ((currentElaVersion != null) &&
			(latestElaVersion != null) &&
			(!latestElaVersion.equals("")) &&
			!(currentElaVersion.equals(latestElaVersion))) {

			System.out.println("ELA version has changed. Downloading from the server... ");
			try {
				URL efu = new URL(latestElaUrl);
				String elafile = efu.getPath();
				// Example: a URL path of "/files/ela-2.pdf" gives "ela-2.pdf". It is stored as the
				// relative name "docs/ela-2.pdf" and written under the user directory.
				String efufilename = elafile.substring(elafile.lastIndexOf("/") + 1);  // get filename from URL
				elaFilename = Paths.get("docs", efufilename).toString();
				String efufilepath = Paths.get(FileUtilities.getUserDir(), elaFilename).toString();
				FileUtilities.downloadUrlToFile(latestElaUrl, efufilepath);

				// The properties are updated only after the download returns without an
				// IOException, so a failed download leaves the recorded version as it was.
				prop.setProperty("ELA_VERSION", latestElaVersion);
				prop.setProperty("ELA", elaFilename);
				propChanged = true;
			} catch (IOException e1) {
				System.out.println("Error downloading ELA: " + e1.getMessage());
			}
		}

		if ((currentGuideVersion != null) &&
			(latestGuideVersion != null) &&
			(!latestGuideVersion.equals("")) &&
			!(currentGuideVersion.equals(latestGuideVersion))) {

			System.out.println("User Guide version has changed. Downloading from the server... ");
			try {
				URL efu = new URL(latestGuideUrl);
				String guidefile = efu.getPath();
				String efufilename = guidefile.substring(guidefile.lastIndexOf("/") + 1);
				userGuideFilename = Paths.get("docs", efufilename).toString();

				String efufilepath = Paths.get(FileUtilities.getUserDir(), userGuideFilename).toString();

				FileUtilities.downloadUrlToFile(latestGuideUrl, efufilepath);

				prop.setProperty("USERGUIDE_VERSION", latestGuideVersion);
				prop.setProperty("USERGUIDE", userGuideFilename);
				propChanged = true;

			} catch (IOException e1) {
				System.out.println("Error downloading User Guide: " + e1.getMessage());
			}
		}

		if (propChanged) {
			try {
				// The program version is written as the header comment. The reload then refreshes
				// the current fields from the saved values.
				prop.store(new FileOutputStream(propfilepath), Version.PROGRAM_VERSION);
				loadDocProps(propfilepath);
			} catch (IOException e) {
				System.out.println("Error saving updates to doc properties" + e.getMessage());
			}
		}
	}

	/**
	 * Check if update is available
	 * @return true if the latest version is newer than the current version
	 */
	public static boolean isUpdateAvailable() {

		boolean retval = false;

		// Empty means getUpdates has not run, no source loaded, or the descriptor had no version
		// key; in each case the method returns false.
		if (!latestVersion.equals("")) {
			// A positive compareVersions result is treated as the latest version being newer than
			// the running one.
			if (Version.compareVersions(latestVersion, Version.CURRENT_VERSION) > 0) {
				retval =  true;
				System.out.println("EEWDisplay update available: " + latestVersion);
			}
		}

		return retval;
	}

	/**
	 * Unit test
	 */
	public static void main(String[] args) {

		System.out.println("Documents: " + "Running unit test.");
		debug =  true;

		try {
			// Finds doc.properties through FileUtilities; the process exits if the file cannot be
			// found or loaded.
			propfilepath = FileUtilities.findFile(FileUtilities.SearchDir.USER, Documents.PROPERTY_FILENAME);
			loadDocProps(propfilepath);
		} catch (Exception e1) {
			System.out.println("Error: " + e1.getMessage() +
					" copy over doc.properties from templates/ to  user local dir");
			System.exit(1);
		}

		getLatestDocs();

		@SuppressWarnings("unused")
		boolean updateAvailable = isUpdateAvailable();

		System.out.println("Listing documentation filenames: ");
		System.out.println("  About filename: " + Documents.getAbout());
		System.out.println("  Changes filename: " + Documents.getChanges());
		System.out.println("  ELA filename: " + Documents.getElaFile());
		System.out.println("  Readme filename: " + Documents.getReadme());
		System.out.println("  User Guide filename: " + Documents.getGuide());

		return;
	}

}
