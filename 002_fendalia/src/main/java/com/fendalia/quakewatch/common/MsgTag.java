package com.fendalia.quakewatch.common;

/**
 * Class MsgTag holds names used in the QuakeWatch message XML.
 */
public class MsgTag
{
  /** Product type code ("TypeKey") of the ShakeMap-link product. */
  public static final String SHAKEMAP_URL = "ShakeMapURL";

  /**
   * Product type codes ("TypeKey" values) that are expected in messages;
   * other codes (except "LinkURL(...)") are logged as unexpected.
   */
  public static final String[] productTypeStrsArr =
      { SHAKEMAP_URL,"TsunamiURL","DYFIURL","MomentTensorURL",
        "FocalMechanismURL","Comment" };
}
