package com.fendalia.quakewatch.eventviewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class QWEventViewerWindowListener is the event-window listener class
 * for the event-viewer client.
 */
class QWEventViewerWindowListener extends WindowAdapter
{
  private final QWEventViewer viewerObj;

  /**
   * Creates the window listener for the main GUI window.
   * @param viewer reference to the client object.
   */
  QWEventViewerWindowListener(QWEventViewer viewer)
  {
    viewerObj = viewer;
  }

  /**
   * Invoked when a window is in the process of being closed.
   * @param event Window event information.
   */
  public void windowClosing(WindowEvent event)
  {
    // Every close request goes to terminateProgram with 0; the frame's DO_NOTHING_ON_CLOSE leaves
    // closing entirely to this call.
    viewerObj.terminateProgram(0);    //terminate client program
  }
}
