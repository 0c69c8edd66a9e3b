/*
 * Stores two 3D points in an entity's persistent data: a domain center and a pattern origin, each
 * kept as three numbers under separate keys. The public methods pass a key triple to the private
 * has, read, write and clear helpers. A point counts as present only when all three keys pass the
 * check, so a partly written triple reads back as null.
 */
package com.miravio.jja.jujutsu.barrier.jjc;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class JjcDomainState {
  /**
   * Center keys. The pattern origin keys are the same names with a trailing 2.
   */
  private static final String X = "x_pos_doma";
  private static final String Y = "y_pos_doma";
  private static final String Z = "z_pos_doma";
  private static final String PATTERN_X = "x_pos_doma2";
  private static final String PATTERN_Y = "y_pos_doma2";
  private static final String PATTERN_Z = "z_pos_doma2";

  private JjcDomainState() {
  }

  public static boolean hasCenter(@Nullable Entity entity) {
    return has(entity, X, Y, Z);
  }

  @Nullable
  public static Vec3 center(@Nullable Entity entity) {
    return read(entity, X, Y, Z);
  }

  public static void setCenter(@Nullable Entity entity, @Nullable Vec3 value) {
    write(entity, value, X, Y, Z);
  }

  public static void clearCenter(@Nullable Entity entity) {
    clear(entity, X, Y, Z);
  }

  @Nullable
  public static Vec3 patternOrigin(@Nullable Entity entity) {
    return read(entity, PATTERN_X, PATTERN_Y, PATTERN_Z);
  }

  public static void setPatternOrigin(@Nullable Entity entity, @Nullable Vec3 value) {
    write(entity, value, PATTERN_X, PATTERN_Y, PATTERN_Z);
  }

  public static void clearPatternOrigin(@Nullable Entity entity) {
    clear(entity, PATTERN_X, PATTERN_Y, PATTERN_Z);
  }

  /**
   * False for a null entity; otherwise the m_128441_ check must pass for each of the three keys,
   * stopping at the first failure.
   */
  private static boolean has(@Nullable Entity entity, String x, String y, String z) {
    return entity != null && entity.getPersistentData().m_128441_(x)
        && entity.getPersistentData().m_128441_(y) && entity.getPersistentData().m_128441_(z);
  }

  @Nullable
  private static Vec3 read(@Nullable Entity entity, String x, String y, String z) {
    // Returns null, not a zero vector, when any key is absent, so callers can tell an unset point
    // from one at the origin.
    return has(entity, x, y, z) ? new Vec3(entity.getPersistentData().m_128459_(x),
        entity.getPersistentData().m_128459_(y), entity.getPersistentData().m_128459_(z)) : null;
  }

  private static void write(@Nullable Entity entity, @Nullable Vec3 value, String x, String y,
      String z) {
    // A null entity or null value is ignored, so passing null never erases a stored point;
    // clearing is done only by the clear methods.
    if (entity == null || value == null) {
      return;
    }
    // The three components f_82479_, f_82480_ and f_82481_ go under the x, y and z keys in that
    // order, matching the order read uses.
    entity.getPersistentData().m_128347_(x, value.f_82479_);
    entity.getPersistentData().m_128347_(y, value.f_82480_);
    entity.getPersistentData().m_128347_(z, value.f_82481_);
  }

  private static void clear(@Nullable Entity entity, String x, String y, String z) {
    if (entity == null) {
      return;
    }
    entity.getPersistentData().m_128473_(x);
    entity.getPersistentData().m_128473_(y);
    entity.getPersistentData().m_128473_(z);
  }
}
