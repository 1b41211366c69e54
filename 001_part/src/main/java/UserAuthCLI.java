/*
 * Prompts on the system console for a user name and passphrase to satisfy UserAuth from the
 * command line. Each getter fetches System.console() afresh and returns an empty string when the
 * program has no console.
 */
import java.io.Console;

/**
 * <p>This class provides a way to get the user name
 *  and password via the command line.</p>
 *
 *  
 */
public class UserAuthCLI implements UserAuth {
  private String username = null;
  private char[] password = null;
  private Console c = null;
  
  /**
   * Get user's name
   * @return user's name as a String
   */
  
  public String getUsername() {
     c = System.console(); 
     if (c == null) {
         System.out.println("No console"); 
         return ( "" );
     }
     username = c.readLine("Enter your EEWDisplay username: ");
     return (username.trim());
  }
  
  /**
   * Get user's password
   * @return user's password as a String
   */
  public String getPassword() {
    c = System.console(); 
    if (c == null) {
      System.out.println("No console"); 
      return ( "" );
    }
    // readPassword does not echo the typed characters; the trim below drops leading and trailing
    // spaces from the passphrase.
    password = c.readPassword("Enter your EEWDisplay passphrase: ");
    String passwordStr = new String( password );
 
    return (passwordStr.trim()); 
  }
  
  /**
   * Unit test for class
   * @param args
   */
  public static void main(String[] args) {
    System.out.println("UserAuthCLI: Running unit test");
    
    UserAuthCLI getter = new UserAuthCLI();
    String username = getter.getUsername();
    String password = getter.getPassword();
    
    System.out.println( "You entered: \n    User name: '" + username + "'\n    Passphrase: '" + password + "'" );
  }
}
