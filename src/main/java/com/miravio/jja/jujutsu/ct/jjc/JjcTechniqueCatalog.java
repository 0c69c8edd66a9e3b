/*
 * Exposes catalog facts and selection execution through one installed Access. Every public method
 * forwards to it. Until install is called, access() throws a NullPointerException naming the
 * catalog.
 */
package com.miravio.jja.jujutsu.ct.jjc;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Installed facts and operations derived from the technique catalog.
 */
public final class JjcTechniqueCatalog {
  /**
   * Unlike the port fields in sibling facades, this one is not volatile.
   */
  private static Access access;

  private JjcTechniqueCatalog() {
  }

  public static void install(Access catalogAccess) {
    access = Objects.requireNonNull(catalogAccess, "catalogAccess");
  }

  private static Access access() {
    return Objects.requireNonNull(access, "JJC technique catalog has not been installed");
  }

  public static List<SelectableTechnique> randomSelectableTechniques() {
    return access().randomSelectableTechniques();
  }

  public static boolean hasDomainActiveId(int domainId) {
    return access().hasDomainActiveId(domainId);
  }

  /**
   * The selection is identified by procedure name, and the position and entity are passed
   * unchanged.
   */
  public static void executeSelection(
      String procedureName,
      LevelAccessor world,
      double x,
      double y,
      double z,
      Entity entity) {
    access().executeSelection(procedureName, world, x, y, z, entity);
  }

  public interface Access {
    List<SelectableTechnique> randomSelectableTechniques();

    boolean hasDomainActiveId(int domainId);

    void executeSelection(
        String procedureName,
        LevelAccessor level,
        double x,
        double y,
        double z,
        Entity entity);
  }

  /**
   * Pairs a procedure name, as used by executeSelection, with a numeric technique id.
   */
  public record SelectableTechnique(String procedureName, int techniqueId) {
  }
}
