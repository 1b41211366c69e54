package com.fendalia.openorbutil;

/**
 * Class PoaManagerDeactivator is thread helper class to support
 * calling POA Manager 'deactivate' method for OrbManager objects.
 */
class PoaManagerDeactivator extends Thread
{
  private final OrbManager owner;
  
  /**
   * Creates a POA manager deactivator thread.
   * @param owner the OrbManager to use.
   * @param name name of thread
   */
  PoaManagerDeactivator(final OrbManager owner, final String name)
  {
    super(name);
    this.owner = owner;
  }

  /**
   * Deactivates the POA manager and flags completion.
   */
  public void run()
  {
    try
    {
      // Arguments are etherealize_objects and wait_for_completion, both false. The flag is set
      // only if deactivate returns normally, so on an exception the caller waits out its timeout.
      owner.poaManager.deactivate(false,false);
      owner.deactivatePoaMgrFlag = true;  //indicate complete
    }
    catch(Exception ex) {} //error from 'deactivate' call
  }
}
