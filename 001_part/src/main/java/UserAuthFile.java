/*
 * Keeps a user name and passphrase in a properties file, the passphrase encrypted with a jasypt
 * password-based encryptor. The constructor records the file name and keys the encryptor with the
 * build version joined to the OS user name, so decrypting under another OS user or build version
 * fails. load reads both values into memory, the setters replace them, and save writes them back.
 * All fields are static, so every instance shares the last file name, key and values.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

/**
 * <p>This class provides a authentication for a user from a file</p>
 * 
 * <p>The passphrase is stored encrypted rather than hashed, so that
 * it can be recovered in the clear.
 * </p>
 * 
 */
public class UserAuthFile implements UserAuth {
	private static String username = "";
	private static String password = "";
	
	private static Properties props;
	
	private static String encryptpass = null;
	
	private static String authfile = null;
    private static StandardPBEStringEncryptor encryptor = null;
    
    /**
     * Constructor 
     * 
     * @param filename file holding the user name and encrypted passphrase
     */
	public UserAuthFile( String filename ) {
		// create the encryption key
		authfile = filename;
		encryptpass = Version.BUILD_VERSION + System.getProperty("user.name");
		encryptor = new StandardPBEStringEncryptor();
	    encryptor.setPassword( encryptpass );

	    props = new Properties();
	}
	
	public void load() throws FileNotFoundException, IOException, EncryptionOperationNotPossibleException {
		// Properties.load adds to props, so keys from an earlier load stay unless this file
		// replaces them.
		props.load(new FileInputStream( authfile ));
		
		username = props.getProperty( "Username" ).trim();
		// Both keys must be present; a passphrase encrypted under a different key throws
		// EncryptionOperationNotPossibleException.
		password = encryptor.decrypt( props.getProperty( "ePassphrase" ).trim() );
	}
	
	/**
	 * write user name and password to file as properties
	 * @throws IllegalArgumentException, IOException
	 */
	public void save() throws IOException, IllegalArgumentException {
		
		// Only the user name is checked; an empty passphrase is still encrypted and saved.
		if ( username == null || username.isEmpty() ) {
			throw new IllegalArgumentException( "Username is empty" );
		}
		props.setProperty( "Username", username.trim() );
		props.setProperty( "ePassphrase", encryptor.encrypt( password.trim() ) );
		// A plain "Password" entry read from the file is dropped so only the encrypted form is
		// written back.
		props.remove( "Password" );
		// Every property in props is written, including unrelated keys read by load, with the
		// build version as header comment.
		props.store( new FileOutputStream( authfile ), Version.BUILD_VERSION );
	}

	/**
	 * Set user's name
	 * @param username name
	 */
	public void setUsername( String username ) throws IllegalArgumentException {
		if ( username == null ) {
			throw new IllegalArgumentException( "Error: username is null" );
		}

		UserAuthFile.username = username.trim();
	}

	/**
	 * Get user's name
	 * @return String username
	 */
	public String getUsername() {
		return username.trim();
	}

	/**
	 * Set user's password
	 * @param password password
	 */
	public void setPassword( String password ) throws IllegalArgumentException {
		if ( password == null ) {
			throw new IllegalArgumentException( "Error: password is null" );
		}
	
		UserAuthFile.password = password.trim();
	}
	
	/**
	 * Get user's password
	 * @return String password
	 */
	public String getPassword() {
		return password.trim();
	}

	/**
	 * Get the authentication file name
	 * @return String filename
	 */
	public String getFilename() {
		return authfile;
	}

	/**
	 * Unit test for class
	 * @param args
	 */
	public static void main(String[] args) {
		System.out.println("UserAuthFile: Running unit test");

		if ( args.length == 0 ) {
			System.out.println( "Error: Please specify new or existing filename containing user/password." );
			System.exit( 1 );
		}

		System.out.println( "Reading file:" + args[0] );
		UserAuthFile getter = new UserAuthFile( args[0] );
		
		try {
			getter.load();
			System.out.println( "    Username: '" + getter.getUsername() + "', Password: '" + getter.getPassword() + "'" );
		} catch (Exception e) {
			System.out.println( "    Unable to read user/password from file. Error:" + e.getMessage() );
		}
		
		// After a failed load the static values are still empty strings, so fixed test credentials
		// are used before saving.
		if ( getter.getUsername() == null || getter.getUsername().isEmpty() ) {
			System.out.println( "Setting test user" );
			getter.setUsername( "testuser" );
		}
		
		if ( getter.getPassword() == null || getter.getPassword().isEmpty() ) {
			System.out.println( "Setting test password" );
			getter.setPassword( "testpass" );
		}
		
		try {
			System.out.println( "Saving username: '" + getter.getUsername() + "', Password: '" + getter.getPassword() + "'" );
			getter.save();
		} catch (IOException e) {
			System.out.println( "Unable to save file: " + args[0] + ". Error: " + e.getMessage() );
		}		
	}// end main()
}// end class
