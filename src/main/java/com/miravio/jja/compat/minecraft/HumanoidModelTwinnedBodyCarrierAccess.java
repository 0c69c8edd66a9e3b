package com.miravio.jja.compat.minecraft;

/**
 * Marks a player model as a Twinned Body carrier.
 */
public interface HumanoidModelTwinnedBodyCarrierAccess {
  /**
   * Sets whether this model represents a Twinned Body carrier.
   */
  void jja$setTwinnedBodyCarrier(boolean twinnedBodyCarrier);

  /**
   * Returns whether this model represents a Twinned Body carrier.
   */
  boolean jja$isTwinnedBodyCarrier();
}
