/*
 * Entry point for the dragon-bone behaviour of the extra hands; each static method forwards
 * unchanged to TwinnedBodyDragonBoneService. ReturnScope wraps the cleanup of a projectile return
 * for use with try-with-resources, and its action runs at most once.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class TwinnedBodyDragonBone {
   private TwinnedBodyDragonBone() {
   }

   public static void tagSpawnedProjectileForReturn(Entity source, Entity projectile) {
      TwinnedBodyDragonBoneService.tagSpawnedProjectileForReturn(source, projectile);
   }

   public static void applyEnergyGainFromEffectCharacter(Entity source, Entity target) {
      TwinnedBodyDragonBoneService.applyEnergyGainFromEffectCharacter(source, target);
   }

   public static TwinnedBodyDragonBone.ReturnScope beginTaggedProjectileReturn(LevelAccessor world, Entity entity) {
      return TwinnedBodyDragonBoneService.beginTaggedProjectileReturn(world, entity);
   }

   /**
    * Holds one cleanup action and runs it on the first close; every later close does nothing.
    */
   public static final class ReturnScope implements AutoCloseable {
      private Runnable closeAction;

      ReturnScope(Runnable closeAction) {
         this.closeAction = Objects.requireNonNull(closeAction, "closeAction");
      }

      /**
       * Scope for cases with nothing to restore, so callers can close whatever scope they get
       * without checking.
       */
      static TwinnedBodyDragonBone.ReturnScope noop() {
         return new ReturnScope(() -> {
         });
      }

      @Override
      public void close() {
         Runnable action = this.closeAction;
         if (action != null) {
            // The field is cleared before the action runs, so a second close, even one made from
            // inside the action, does not repeat the cleanup.
            this.closeAction = null;
            action.run();
         }

      }
   }
}
