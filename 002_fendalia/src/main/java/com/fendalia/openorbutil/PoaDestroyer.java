package com.fendalia.openorbutil;

/**
 * Class PoaDestroyer is thread helper class to support calling the POA
 * 'destroy' method for OrbManager objects.
 */
class PoaDestroyer extends Thread
{
  private final OrbManager owner;

  /**
   * Creates a POA destroyer thread.
   * @param owner the OrbManager to use.
   * @param name name of thread
   */
  PoaDestroyer(final OrbManager owner, final String name)
  {
    super(name);
    this.owner = owner;
  }

  /**
   * Destroys the POA and flags completion.
   */
  public void run()
  {
    try
    {
      // Arguments are etherealize_objects and wait_for_completion, both false. The flag is set
      // only if destroy returns normally, so on an exception the caller waits out its timeout.
      owner.poaObj.destroy(false,false);
      owner.forcePoaDestroyFlag = true;   //indicate complete
    }
    catch(Exception ex) {} //error from 'destroy' call
  }
}
