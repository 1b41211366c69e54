package com.fendalia.quakewatch.client.gui;

/**
  *Class ToolTipShapeLayer displays tool tips (pop up information
  *labels) for shapes it provides.
  */
public class ToolTipShapeLayer extends com.fendalia.omutil.ToolTipShapeLayer
{
  static {
    // Read when the class loads, so programFrameObj must already be set by then.
    defaultOwnerFrame = QWClient.programFrameObj;
  }

  /** Constructs a ToolTipShapeLayer */
  public ToolTipShapeLayer()
  {
    super(QWClient.programFrameObj);
  }
}
