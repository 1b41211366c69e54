import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Static helpers that set up the per-user directory from a template list, locate files across the
 * user and app directories, keep numbered backups and download URLs to local files.
 */
public class FileUtilities {
	public final static String DEFAULT_DATA_FILENAME = "fileUtilities.dat";
	public enum SearchDir {USER, APP, USERAPP, TEMPLATE}
	private static String userDir     = null;
	private static boolean debug      = false;
	private static HashMap<String, String> _Docs = new HashMap<String, String>();

	public static String getUserDir()
		throws IOException {
		
		// The directory is worked out once and cached, so every later call returns the same string
		// even if the environment changes.
		if (userDir == null) {
			Path mDir;
			// Any OS name containing "win" in any case counts as Windows; everything else works
			// relative to the current working directory.
			if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
				// On windows copy everything to the the user's AppData Local dir
				mDir    = Paths.get(System.getenv("LOCALAPPDATA"), "EEWDisplay-2.8.0");
				if (! Files.isDirectory(mDir) ) {
					Files.createDirectories(mDir);
				}			
			} else {
				
				mDir    = Paths.get(".");	// On non-windows just work in the dir you're started in			
			}
			userDir = mDir.toString();
		}
		
		return userDir;
	}
	/*
	 * Process the commands in the file with the default file name (fileUtilities.dat)
	 */
	public static void copyFiles() throws FileNotFoundException, IOException {
		copyFiles(DEFAULT_DATA_FILENAME);	
	}
	/*
	 * Here's an example file used to load the properties:
	 * 
	 * # This file is used to setup the local filesystem
	 * # All filenames are relative to the template dir 
	 * #
	 * FILE  app.properties
	 * FILE  loadShapes.sh
	 * FILE  loadData.sh
	 * DIR   data
	 * MKDIR logs
	 * MKDIR config
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public static void copyFiles(String fileName) throws FileNotFoundException, IOException {
		
		// Sources resolve against the app dir "." and targets against the user dir, so on
		// non-Windows both sides start from ".".
		String userDirString = getUserDir();
		String appDirString  = ".";
		
		BufferedReader br  = new BufferedReader(new FileReader(fileName));
		String strLine;
		int lineNumber = 0;
		while ((strLine = br.readLine()) != null)   {
			// Ignore anything after the comment character
			lineNumber++;
			// Only the text before the first '#' is parsed, so a line holding only a comment or
			// blanks is skipped.
			String[] restOfLine = strLine.split("#", 2);	// Everything after the pound sign is ignored
			if (restOfLine[0] == null || restOfLine[0].trim().isEmpty()) {
				continue;
			}
			// Tokens are split on runs of whitespace with a limit of 3: the first is the command, the
			// second is the path and anything after it is ignored.
			String[] parsedLine = restOfLine[0].split("\\s+", 3);
			// This is always printed, not only in debug mode, and processing moves on to the next
			// line.
			if (parsedLine.length < 2) {
				System.out.println("File:" + fileName + ":" + lineNumber + ": contains incomplete command:" + strLine);
				continue;
			}
			String command           = parsedLine[0].trim();
			String fileRelativePathName  = parsedLine[1].trim();
			Path sourceRelativeNameDir;
			// A leading slash or backslash, or a colon anywhere, makes the path count as absolute
			// and it is used as written.
			if (fileRelativePathName.startsWith("\\") || fileRelativePathName.startsWith("/") ||  // Check for absolute path for *nix or Windoze systems
				fileRelativePathName.contains(":")) {	// or the presence of a colon
				sourceRelativeNameDir = Paths.get(fileRelativePathName);				
			} else {
				sourceRelativeNameDir = Paths.get(appDirString, fileRelativePathName);
			}
			// FILE and DIR targets keep only the last name component, while MKDIR keeps the whole
			// relative path. For example "config/app.properties" copies to
			// <userDir>/app.properties, but MKDIR "logs/old" creates <userDir>/logs/old.
			Path targetRelativeName = sourceRelativeNameDir.getFileName();
			Path targetRelativePathName = Paths.get(userDirString, targetRelativeName.toString());
			Path targetAbsolutePathName        = Paths.get(userDirString, fileRelativePathName);
			
			if (command.equals("DIR")) { // Copy an entire directory tree structure
				if (debug) {
					System.out.println("Copy " + command + " from " + sourceRelativeNameDir.toString() + " to " + targetRelativePathName.toString());
				}
				// Path equality is lexical, so with userDir "." a top-level name maps onto itself
				// and is skipped rather than copied over itself.
				if (sourceRelativeNameDir.equals(targetRelativePathName)) {
					if (debug) {
						System.out.println("The source and targetfile are the same at line " + lineNumber);
					}
					continue;
				}
				copyDirectory(sourceRelativeNameDir, targetRelativePathName);
				
			} // DIR
			else if (command.equals("FILE")) {
				if (debug) {
					System.out.println("Copy " + command + " from " + sourceRelativeNameDir.toString() + " to " + targetRelativePathName.toString());
				}
				
				if (sourceRelativeNameDir.equals(targetRelativePathName)) {
					if (debug) {
						System.out.println("The source and targetfile are the same at line " + lineNumber);
					}
					continue;
				}
				// An existing target is kept unless the user agrees to replace it, and copyFile
				// then returns false without error.
				boolean replaceExisting = false;
				if (Files.exists(targetRelativePathName)) {
					// The target exists. Check to see if we have the latest version in the copy of the template.
					// If not ask the user to update it.
					String templateFile = sourceRelativeNameDir.toString();
					String localFile    = targetRelativePathName.toString();
					System.out.println("Comparing file versions of local copy:" + localFile + " with template:" + templateFile);
					// This is true when the version strings match or the template carries none, so
					// the user is asked only when they differ.
					if (! compareFileVersion(localFile, templateFile) ) {
						if (debug) { System.out.println("  Files are different"); }
						int reallyOverwrite = JOptionPane.showConfirmDialog(null,
								"There is a new version of " + localFile + ".  Would you like to replace your copy now? " + 
						        "(Your file will be backed up)\n\nNote: If you do not update this file you may experience problems running the program!",
								Version.PROGRAM_VERSION + " - Properties File Check",
								JOptionPane.YES_NO_OPTION);
						if (reallyOverwrite == JOptionPane.YES_OPTION) {
							System.out.println("Saving a copy of " + localFile + " and replacing with " + templateFile);
							// The local file moves to base1.ext before the copy, keeping at most
							// five numbered backups.
							RotateFile(localFile, 5);	// Save up to 5 copies of the file
							replaceExisting = true;
						} else {
							System.out.println("User chose to keep their local copy of " + localFile);
						}
					}
				}
				copyFile(sourceRelativeNameDir, targetRelativePathName, replaceExisting);
				
			} // FILE
			else if (command.equals("MKDIR")) { //MKDIR = Make a directory. No copying is needed
				try {
					if (debug) { System.out.println(command + ":" + targetAbsolutePathName.toString()); }
					// An existing directory is accepted by createDirectories. The catch covers a
					// non-directory already at that path, which is left in place.
					Files.createDirectories(targetAbsolutePathName);
				} catch (FileAlreadyExistsException e) {
					// File Already exists. This is OK.
				}
			}
			else { // Didn't see a command. Continue with the file but report errors if debugging			
				// Unknown commands are skipped and are reported only in debug mode.
				if (debug) {
					System.out.println("File:" + fileName + " contains invalid command:" + strLine);
			    }
			} 		  
		} // while
		br.close();
	}
	
	/**
	 * Directories are searched in order and the first hit wins, so USERAPP prefers the user copy
	 * over the app copy. The needle uses '/' and is converted to the native separator. The
	 * returned path keeps the directory's form, so it may be relative.
	 */
	public static String findFile(SearchDir s, String needle) throws NoSuchFileException, IOException {
		Path currentRelativePath = null;
		boolean found = false;

		String[] haystacks;
		
		switch (s) {
		case USER:
			haystacks = new String[] {getUserDir()};
			break;
		case APP:
			haystacks = new String[] {EEWProperties.getAppDir()};
			break;
		case USERAPP:
			haystacks = new String[] {getUserDir(), EEWProperties.getAppDir()};
			break;
		case TEMPLATE:
			haystacks = new String[] {"templates"};
			break;
		default:
			haystacks = new String[] {getUserDir()};
			break;
		}
		String nativeFileName = needle.replace("/", File.separator);
		for (String hay : haystacks) {
			currentRelativePath = Paths.get(hay, nativeFileName);
			if (Files.exists(currentRelativePath)) {
				found = true;
				break;
			} 
		}
		if (found) {
			return currentRelativePath.toString();
		} else {
			throw new NoSuchFileException(needle, "", "Directories searched:" + Arrays.toString(haystacks));
		}
		
	}
	
	/**
	 * Returns true only when a copy was made. It returns false when the target exists and
	 * replaceExisting is false; any other IOException propagates.
	 */
	public static boolean copyFile(final Path sourceRelativeNamePath, final Path targetRelativeNamePath, boolean replaceExisting) 
			throws IOException {
		boolean success = false;
		try {
			if (replaceExisting) {
				Files.copy(sourceRelativeNamePath, targetRelativeNamePath, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.copy(sourceRelativeNamePath, targetRelativeNamePath);
			}
			success = true;
		} catch (FileAlreadyExistsException e) {
			if (debug) { System.out.println("File already exists"); }
		}
		return success;
	}
	/**
	 * Copies a tree with symlinks followed and no depth limit. Each directory is created in
	 * preVisitDirectory before its files are visited, so parents always exist. Files already at
	 * the target are kept, so a rerun only adds what is missing.
	 */
	public static void copyDirectory(final Path source, final Path target)
			throws IOException {
		
		Files.walkFileTree(source,
				EnumSet.of(FileVisitOption.FOLLOW_LINKS),
				Integer.MAX_VALUE,
				
				// Begin Anonymous
				new FileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(
							final Path dir,  final BasicFileAttributes attrs
							) throws IOException {
						
						Files.createDirectories(
								target.resolve(source.relativize(dir)));
	
						return FileVisitResult.CONTINUE;
					}
	
					@Override
					public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs)
							throws IOException {
						
						try {
							Files.copy(
									file,
									target.resolve(source.relativize(file)));
						} catch (FileAlreadyExistsException e) {
							// ignore if file already exists.
						}
						return FileVisitResult.CONTINUE;
					}
					
					@Override
					public FileVisitResult visitFileFailed(final Path file, final IOException e) throws IOException {
						// Any unreadable entry aborts the whole walk with its exception.
						throw e;
					}
	
					@Override
					public FileVisitResult postVisitDirectory(final Path dir, final IOException e) throws IOException {
						if (e != null)
							throw e;
						return FileVisitResult.CONTINUE;
					}
				} // End Anonymous
				);
	} // copyDirectory

	/*
	 * Rotate backups of a file: the oldest backup (base<keepCount>.ext) is deleted,
	 * then each remaining file is shifted up by one number.
	 */
	public static void RotateFile(String filename, int keepCount) {

		int dot = filename.lastIndexOf(".");
		String fnameBase = filename.substring(0, dot);
		String fnameExt  = filename.substring(dot+1);

		try {
			String dst = fnameBase + keepCount + "." + fnameExt;
			if (debug) System.out.println("RotateFile: Deleting " + dst );
			File file_dst = new File(dst);
			if (file_dst.exists() ) {
				if (! file_dst.delete()) { //Delete the oldest backup
					System.out.println("RotateFile: unable to delete file "+ dst);
				}
			} else {
				if (debug) System.out.println("RotateFile: " + dst +" not found");
			}

			// Rename files
			//  base.ext to base1.ext, 
			//  base1.ext to base2.ext etc.
			for (int i = keepCount - 1; i >= 0; i--) {
				String src = fnameBase + (i > 0 ? Integer.toString(i) : "") + "." + fnameExt;
				if (debug) System.out.println("Renaming '"+src+"' to '"+dst+"'");
				File file_src = new File(src);
				if(file_src.exists()) {
					if (! file_src.renameTo(new File(dst))) {
						System.out.println("RotateFile: unable to rename file "+src+" to "+dst);
					} else {
						if (debug) System.out.println("RotateFile: Renamed file "+src+" to "+dst);
					}
				}
				// The next, lower-numbered file moves into the slot just vacated.
				dst = src;
			}
		} catch (Exception e) {
			System.out.println("RotateFile: Error rotating file");
		    e.printStackTrace();
		}
		
	}	
	
	/**
	 * Returns the digits of the first line matching "$Id:" or "$Id=", or "" when no line matches.
	 * For "# $Id: fileUtilities.dat 71 ..." it returns "71". The digits must stand between
	 * whitespace, and because the first group is greedy, the last such token on that line is
	 * taken.
	 */
	public static String getFileVersion(String filePath) throws IOException {
		FileInputStream fstream = new FileInputStream(filePath);
		BufferedReader in = new BufferedReader(new InputStreamReader(fstream));
		Pattern p = Pattern.compile("\\$Id\\s?[=|:]\\s?(.+)\\s+([0-9]+)\\s+.*");
		String line = null;
		String ver  = "";
		while ((line = in.readLine()) != null) {
			// Looking for a line of the form 
			// # $Id: fileUtilities.dat 71 <date> <user> $
 
			Matcher m = p.matcher(line);
			if (m.find()) { 
			    ver  = m.group(2);
			    break;
			} 
		}
		in.close();
		return ver;
	}
	
	/*
	 * Compare two files that look like this one.
	 * template and current file version must look like this line
	 * # $Id: fileUtilities.dat 71 <date> <user> $
	 */
	public static boolean compareFileVersion(String localFile, String templateFile) 
		throws IOException {
		// Versions compare as strings, so "071" and "71" differ. A local file with no version line
		// ("") differs from any versioned template.
		String ver1 = getFileVersion(localFile);
		String ver2 = getFileVersion(templateFile);
		if (debug) {
			System.out.println("Comparing file version strings. ver1: " + ver1 + " with ver2: " + ver2);
		}
		if (! ver2.isEmpty() ) {
			return ver1.equals(ver2);
		} else {
			return true; // Return true if the template file has no version line
		}
	}

	public static void downloadUrlToFile(String address, String localFileName) throws IOException {
        	System.out.println ("FileUtilities.downloadUrlToFile: From URL: " + address + ". Write to file: " + localFileName);
	        URL url = new URL(address);        
	        ReadableByteChannel rbc = Channels.newChannel(url.openStream());
	        FileOutputStream fis = new FileOutputStream(localFileName);
	        // The count of Long.MAX_VALUE places no fixed size limit on the download. Writing
	        // starts at position 0 of a file that FileOutputStream has just truncated.
	        fis.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
	        fis.close();
	        rbc.close();
	}

	public static void downloadUrlStreamToFile(String address, String localFileName) throws MalformedURLException, IOException {
		System.out.println ("FileUtilities.downloadUrlStreamToFile: From URL: " + address + ". Write to file: " + localFileName);
	    BufferedInputStream is = null;
	    FileOutputStream outStream = null;
	    try { // Surround with try/finally to ensure streams are closed
	    	URL Url      = new URL(address);
	        is         = new BufferedInputStream(Url.openStream());
	        outStream  = new FileOutputStream(localFileName);
	        byte[] buf = new byte[1024];
	        int ByteRead;
	        // Only the bytes actually read are written, so a short final chunk is not padded to
	        // 1024.
	        while((ByteRead = is.read(buf, 0, 1024)) != -1){
	          outStream.write(buf, 0, ByteRead);
	        }       
	    } finally {
	        if (is != null) { 
	        	is.close(); 
	        }
	        if (outStream != null) {
	            outStream.close();
	        }
	    }
	}
	/**
	 * Any command-line argument turns on debug output.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				debug = true;
			}

				// The template copy must run before app.properties is looked up, since USER
				// searches only the user dir.
				String userDir = FileUtilities.getUserDir();
				System.out.println("User home directory:" + userDir);
				// Now copy the template files for the user into the right dir
				FileUtilities.copyFiles();				
				
				// Load the user's properties file
				EEWProperties.load(FileUtilities.findFile(SearchDir.USER, "app.properties"));
				String dataDir = FileUtilities.findFile(SearchDir.USERAPP, "data/images");
				System.out.println("Found data dir: " + dataDir);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
