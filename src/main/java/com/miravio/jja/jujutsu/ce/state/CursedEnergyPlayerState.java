/*
 * Holds one player's cursed energy bookkeeping: a queued spend fraction, a recovery fraction and a
 * color override that is either 1 to 5 or -1 for none. The state saves and loads under fixed NBT
 * keys and resets to zero and -1. When copied after a death, it drops both fractions but keeps the
 * color.
 */
package com.miravio.jja.jujutsu.ce.state;

import net.minecraft.nbt.CompoundTag;

final class CursedEnergyPlayerState {
  private double queuedSpendFraction;
  private double recoveryFraction;
  private int colorOverride = -1;

  double queuedSpendFraction() { return this.queuedSpendFraction; }
  /**
   * Stored as given, since no range is enforced on either fraction here.
   */
  void setQueuedSpendFraction(double value) { this.queuedSpendFraction = value; }

  double recoveryFraction() { return this.recoveryFraction; }
  void setRecoveryFraction(double value) { this.recoveryFraction = value; }

  boolean hasColorOverride() { return this.colorOverride >= 1 && this.colorOverride <= 5; }
  int colorOverride() { return this.colorOverride; }
  /**
   * Example: 0 or -3 becomes -1 (no override), 7 becomes 5, and 3 stays 3.
   */
  void setColorOverride(int value) { this.colorOverride = value < 1 ? -1 : Math.min(5, value); }

  void copyFrom(CursedEnergyPlayerState other, boolean wasDeath) {
    this.queuedSpendFraction = wasDeath ? 0.0D : other.queuedSpendFraction;
    this.recoveryFraction = wasDeath ? 0.0D : other.recoveryFraction;
    this.colorOverride = other.colorOverride;
  }

  void writeTo(CompoundTag nbt) {
    nbt.m_128347_("queued_spend_fraction", this.queuedSpendFraction);
    nbt.m_128347_("recovery_fraction", this.recoveryFraction);
    nbt.m_128405_("color_override", this.colorOverride);
  }

  void readFrom(CompoundTag nbt) {
    this.queuedSpendFraction = nbt.m_128459_("queued_spend_fraction");
    this.recoveryFraction = nbt.m_128459_("recovery_fraction");
    // Goes through the setter so a saved value outside 1 to 5 is clamped or turned into -1.
    setColorOverride(nbt.m_128451_("color_override"));
  }

  void reset() {
    this.queuedSpendFraction = 0.0D;
    this.recoveryFraction = 0.0D;
    this.colorOverride = -1;
  }
}
