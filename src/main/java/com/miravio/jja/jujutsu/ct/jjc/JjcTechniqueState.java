/*
 * Reads and writes a technique id stored as a double under the "skill" key, on an entity's
 * persistent data or on an item stack's m_41784_ compound. A null entity reads as 0.0, and writing
 * to a null entity does nothing.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Technique identity stored in entity and item-stack NBT.
 */
public final class JjcTechniqueState {
  private static final String CURRENT_SKILL = "skill";

  private JjcTechniqueState() {
  }

  public static double currentSkill(@Nullable Entity entity) {
    return entity == null ? 0.0D : entity.getPersistentData().m_128459_(CURRENT_SKILL);
  }

  /**
   * Rounds the stored double to the nearest int, so 2.6 gives 3 and 2.4 gives 2.
   */
  public static int currentSkillId(@Nullable Entity entity) {
    return (int) Math.round(currentSkill(entity));
  }

  public static void setCurrentSkill(@Nullable Entity entity, double skill) {
    if (entity != null) {
      entity.getPersistentData().m_128347_(CURRENT_SKILL, skill);
    }
  }

  /**
   * Returns 0 for a null stack, when m_41619_ is true, or when m_41782_ is false. Otherwise it
   * rounds the "skill" double read from m_41784_.
   */
  public static int copiedSkillId(@Nullable ItemStack stack) {
    return stack == null || stack.m_41619_() || !stack.m_41782_()
        ? 0
        : (int) Math.round(stack.m_41784_().m_128459_(CURRENT_SKILL));
  }
}
