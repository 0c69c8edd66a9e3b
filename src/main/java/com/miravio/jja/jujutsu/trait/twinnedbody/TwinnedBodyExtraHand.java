/*
 * Names the twinned body's two extra hands, each with a fixed slot index: RIGHT is 0 and LEFT is
 * 1.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

public enum TwinnedBodyExtraHand {
   RIGHT(0),
   LEFT(1);

   private final int slot;

   private TwinnedBodyExtraHand(int slot) {
      this.slot = slot;
   }

   public int slot() {
      return this.slot;
   }

   /**
    * Any slot other than 1, negatives included, maps to RIGHT; e.g. bySlot(5) gives RIGHT.
    */
   public static TwinnedBodyExtraHand bySlot(int slot) {
      return slot == LEFT.slot ? LEFT : RIGHT;
   }
}
