/**
 * <p>This interface describes the methods needed to get a
 *  user's name and password.</p>
 *
 *
 */
public interface UserAuth {
  
  /**
   * Get user's name
   * @return user's name as a String
   */
  public String getUsername();
  
  /**
   * Get user's password
   * @return user's password as a String
   */  
  public String getPassword();
}
