/*
 * Runs an opt-in automatic line segment for the technique whose id is CURSE_TECHNIQUE_ID. A
 * boolean toggle in the entity's persistent data turns it on, raises the cost and preview of the
 * attacks that carry it, and fires the weapon's right-click procedure just before those attacks
 * hit. Activating skill LINE_SEGMENT_SKILL flips the toggle. onTechniqueStarted clears a used
 * flag, and the hit hooks then fire the procedure at most once until that flag is cleared again.
 * AutoLineSegmentAttack maps selections to skill ids and timing rules, and HitTiming reads counter
 * values from persistent data.
 */
package com.miravio.jja.feature.jja.technique.family.nanami;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.activation.TechniquePreviewCostService;
import com.miravio.jja.util.JjaCommandHelper;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LogicStartPassiveProcedure;
import net.mcreator.jujutsucraft.procedures.WeaponNanamiRightClickedInAirProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class NanamiLineSegmentService {
   public static final int CURSE_TECHNIQUE_ID = 13;
   public static final int LINE_SEGMENT_SELECT = 5;
   public static final int ATTACK_JUMP_SELECT = 6;
   public static final int CONSECUTIVE_ATTACKS_SELECT = 7;
   public static final int LINE_SEGMENT_SKILL = 1305;
   public static final int ATTACK_JUMP_SKILL = 1306;
   public static final int CONSECUTIVE_ATTACKS_SKILL = 1307;
   public static final String TOGGLE_MESSAGE_KEY = "options.generic_value";
   public static final String LINE_SEGMENT_NAME_KEY = "jujutsu.technique.nanami1";
   static final String KEY_LINE_SEGMENT_TOGGLE = "jjaNanamiLineSegment";
   static final String KEY_LINE_SEGMENT_USED = "jjaNanamiLineSegmentUsed";
   /**
    * Extra cost added to a line-segment attack while the toggle is on, so an original cost of 40
    * becomes 65.
    */
   static final double LINE_SEGMENT_BASE_COST = 25.0D;

   private NanamiLineSegmentService() {
   }

   /**
    * The literals equal CURSE_TECHNIQUE_ID and LINE_SEGMENT_SELECT, so this matches the selection
    * of the line segment itself, which is made passive and free.
    */
   public static boolean shouldUsePassiveLineSegmentDecision(int curseTechniqueId, int selectTechniqueId) {
      return curseTechniqueId == 13 && selectTechniqueId == 5;
   }

   /**
    * Reads the toggle and technique ownership from the entity, then applies the pure rule below.
    */
   public static double resolveBaseCost(Entity entity, int curseTechniqueId, int selectTechniqueId, double originalCost) {
      return resolveBaseCost(curseTechniqueId, selectTechniqueId, originalCost, isLineSegmentEnabled(entity), hasNanamiTechnique(entity));
   }

   /**
    * For callers without an entity: ownership is assumed exactly when the curse technique id is
    * 13.
    */
   static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost, boolean lineSegmentEnabled) {
      return resolveBaseCost(curseTechniqueId, selectTechniqueId, originalCost, lineSegmentEnabled, curseTechniqueId == 13);
   }

   /**
    * Trace: technique 13 with selection 5 gives 0 whatever the toggle is. Technique 13 with
    * selection 6, toggle on and cost 40 gives 65, or 40 with the toggle off. An unmapped selection
    * such as 3 always keeps the original cost.
    */
   static double resolveBaseCost(int curseTechniqueId, int selectTechniqueId, double originalCost, boolean lineSegmentEnabled, boolean hasNanamiTechnique) {
      if (shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId)) {
         return 0.0D;
      } else {
         return lineSegmentEnabled && isLineSegmentCostAttack(curseTechniqueId, selectTechniqueId, hasNanamiTechnique) ? originalCost + LINE_SEGMENT_BASE_COST : originalCost;
      }
   }

   /**
    * Forces passive only for the line segment selection and passes every other value through
    * unchanged.
    */
   public static boolean resolvePassive(int curseTechniqueId, int selectTechniqueId, boolean originalPassive) {
      return shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId) || originalPassive;
   }

   /**
    * True when resolveBaseCost or resolvePassive would change the default decision: the line
    * segment selection, or an enabled toggle with a line-segment cost attack selected.
    */
   public static boolean shouldOverrideTechniqueDecision(Entity entity, int curseTechniqueId, int selectTechniqueId) {
      return shouldUsePassiveLineSegmentDecision(curseTechniqueId, selectTechniqueId)
         || isLineSegmentEnabled(entity) && isLineSegmentCostAttack(curseTechniqueId, selectTechniqueId, hasNanamiTechnique(entity));
   }

   public static double resolveDisplayedCost(
      ServerPlayer player,
      JujutsucraftModVariables.PlayerVariables playerVariables,
      double baseCost
   ) {
      // The attack stays null when the toggle is off, the technique is not owned, or the selection
      // has no mapped attack, and then the default preview applies.
      AutoLineSegmentAttack attack = isLineSegmentEnabled(player) && hasNanamiTechnique(player) ? resolveAutoAttack(playerVariables) : null;
      // Attacks that are not basic physical attacks only get the line-segment preview while Nanami
      // is the active technique.
      if (!canUseLineSegmentWithSelectedAttack(player, attack)) {
         return TechniquePreviewCostService.resolveDisplayedCost(player, playerVariables, baseCost);
      }

      // Passing true keeps basic physical attacks from showing as free, because they will trigger
      // the paid segment.
      return resolveDisplayedCostForBase(player, playerVariables, baseCost, attack, true);
   }

   public static void onTechniqueStarted(Entity entity) {
      if (entity != null) {
         // Clearing the used flag lets the first qualifying hit of the new technique fire the
         // segment again.
         entity.getPersistentData().m_128379_(KEY_LINE_SEGMENT_USED, false);
      }
   }

   /**
    * Returns true only when it consumed the activation, that is, when the current skill is
    * LINE_SEGMENT_SKILL and the entity owns the technique.
    */
   public static boolean handleLineSegmentActivation(Entity entity) {
      if (isCurrentSkill(entity, LINE_SEGMENT_SKILL) && hasNanamiTechnique(entity)) {
         // A missing key reads as false, so the first activation enables the toggle.
         boolean enabled = !isLineSegmentEnabled(entity);
         CompoundTag data = entity.getPersistentData();
         data.m_128379_(KEY_LINE_SEGMENT_TOGGLE, enabled);
         data.m_128379_(KEY_LINE_SEGMENT_USED, false);
         // Clearing the skill id, the press flag and the cursed technique effect ends the
         // activation as a plain toggle instead of a technique use.
         data.m_128347_("skill", 0.0D);
         data.m_128379_("PRESS_Z", false);
         clearCursedTechniqueEffect(entity);
         // The chat message and click sound are sent only on the server side and only to players,
         // so other entities toggle silently.
         if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237110_(TOGGLE_MESSAGE_KEY, new Object[]{Component.m_237115_(LINE_SEGMENT_NAME_KEY), Boolean.toString(enabled)}), false);
            JjaCommandHelper.executeAsEntity(player, "playsound ui.button.click master @s");
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * The used flag is set before the procedure runs, so any later hook in the same run sees it and
    * does nothing.
    */
   public static void runAutoLineSegmentBeforeHit(LevelAccessor world, Entity entity, AutoLineSegmentAttack attack) {
      if (jjaShouldRunAutoLineSegment(entity, attack)) {
         CompoundTag data = entity.getPersistentData();
         if (!data.m_128471_(KEY_LINE_SEGMENT_USED)) {
            data.m_128379_(KEY_LINE_SEGMENT_USED, true);
            WeaponNanamiRightClickedInAirProcedure.execute(world, entity);
         }
      }
   }

   /**
    * Each attack checks its own skill id and timing, and once one fires, the used flag turns the
    * remaining calls into no-ops.
    */
   public static void runAutoLineSegmentBeforePhysicalHit(LevelAccessor world, Entity entity) {
      runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.ATTACK);
      runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.KNOCKBACK);
      runAutoLineSegmentBeforeHit(world, entity, AutoLineSegmentAttack.BARRAGE);
   }

   /**
    * Damage-time variant for the jump attack. It is gated by the impact marker (cnt3 equal to 1)
    * instead of the landing marker that JUMP's HitTiming uses.
    */
   public static void runAutoLineSegmentBeforeJumpAttackDamage(LevelAccessor world, Entity entity) {
      if (canRunAutoLineSegmentBeforeJumpAttackDamage(entity)) {
         CompoundTag data = entity.getPersistentData();
         if (!data.m_128471_(KEY_LINE_SEGMENT_USED)) {
            data.m_128379_(KEY_LINE_SEGMENT_USED, true);
            WeaponNanamiRightClickedInAirProcedure.execute(world, entity);
         }
      }
   }

   /**
    * A null entity or an absent key both mean disabled.
    */
   public static boolean isLineSegmentEnabled(Entity entity) {
      return entity != null && entity.getPersistentData().m_128471_(KEY_LINE_SEGMENT_TOGGLE);
   }

   /**
    * True for selections 0, 1, 2, 6 and 7 under technique 13.
    */
   static boolean isNanamiLineSegmentAttack(int curseTechniqueId, int selectTechniqueId) {
      return curseTechniqueId == 13 && AutoLineSegmentAttack.fromSelectTechniqueId(selectTechniqueId) != null;
   }

   /**
    * Under technique 13 every mapped attack counts. Under another technique, an attack counts only
    * if it is a basic physical attack and the entity also owns the Nanami technique.
    */
   static boolean isLineSegmentCostAttack(int curseTechniqueId, int selectTechniqueId, boolean hasNanamiTechnique) {
      AutoLineSegmentAttack attack = AutoLineSegmentAttack.fromSelectTechniqueId(selectTechniqueId);
      if (attack == null) {
         return false;
      } else if (curseTechniqueId == 13) {
         return true;
      } else {
         return hasNanamiTechnique && attack.isBasicPhysicalAttack();
      }
   }

   /**
    * Checks run in order: toggle and ownership, then the passive start gate, then the attack's hit
    * timing, then whether the active skill belongs to this attack.
    */
   private static boolean jjaShouldRunAutoLineSegment(Entity entity, AutoLineSegmentAttack attack) {
      if (entity == null) {
         return false;
      } else if (isLineSegmentEnabled(entity) && hasNanamiTechnique(entity)) {
         if (!canStartAutoLineSegmentNow(entity)) {
            return false;
         } else if (!attack.canRunAtCurrentTiming(entity)) {
            return false;
         } else {
            return attack.matchesActiveTechnique(entity);
         }
      } else {
         return false;
      }
   }

   static boolean canRunAutoLineSegmentBeforeJumpAttackDamage(Entity entity) {
      return entity != null
              && isJumpAttackImpactPositionReady(entity.getPersistentData().m_128459_("cnt1"), entity.getPersistentData().m_128459_("cnt3"))
              && isLineSegmentEnabled(entity)
              && hasNanamiTechnique(entity)
              && canStartAutoLineSegmentNow(entity)
              && AutoLineSegmentAttack.JUMP.matchesActiveTechnique(entity);
   }

   /**
    * The passive start procedure's boolean result decides whether an automatic segment may start
    * now.
    */
   static boolean canStartAutoLineSegmentNow(Entity entity) {
      return entity != null && LogicStartPassiveProcedure.execute(entity);
   }

   /**
    * Compares exactly, so cnt1 = 2 with cnt6 = -1.0 matches, while cnt6 = -0.999 or cnt1 = 0 does
    * not.
    */
   static boolean isJumpLandingAttackMarker(double cnt1, double cnt6) {
      return cnt1 > 0.0D && Double.compare(cnt6, -1.0D) == 0;
   }

   /**
    * Example: cnt1 = 3 with cnt3 = 1.0 is ready, while cnt3 = 1.0000001 or cnt1 = 0 is not.
    */
   static boolean isJumpAttackImpactPositionReady(double cnt1, double cnt3) {
      return cnt1 > 0.0D && Double.compare(cnt3, 1.0D) == 0;
   }

   private static double resolveDisplayedCostForBase(
      ServerPlayer player,
      JujutsucraftModVariables.PlayerVariables playerVariables,
      double baseCost,
      AutoLineSegmentAttack attack,
      boolean includesAutoLineSegment
   ) {
      // The only call passes includesAutoLineSegment as true, so this flag is always false on that
      // path.
      boolean freeBasicPhysicalAttack = attack.isBasicPhysicalAttack() && !includesAutoLineSegment;
      return TechniquePreviewCostService.resolveDisplayedCost(
         player,
         playerVariables,
         baseCost,
         attack.selectTechniqueId,
         freeBasicPhysicalAttack
      );
   }

   private static AutoLineSegmentAttack resolveAutoAttack(JujutsucraftModVariables.PlayerVariables playerVariables) {
      if (playerVariables == null) {
         return null;
      }

      // The selection is stored as a double and is rounded before lookup, so 5.9999 maps to 6
      // (JUMP).
      return AutoLineSegmentAttack.fromSelectTechniqueId((int)Math.round(playerVariables.PlayerSelectCurseTechnique));
   }

   private static boolean canUseLineSegmentWithSelectedAttack(Entity entity, @Nullable AutoLineSegmentAttack attack) {
      if (attack == null) {
         return false;
      }

      // Basic physical attacks qualify under any active technique. The other attacks need Nanami
      // to be active.
      return attack.isBasicPhysicalAttack() || isActiveNanami(entity);
   }

   private static boolean hasNanamiTechnique(Entity entity) {
      return JjaJujutsucraftRuntimeApi.jjaHasCurseTechnique(entity, CURSE_TECHNIQUE_ID);
   }

   private static boolean isActiveNanami(Entity entity) {
      return JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(entity) == CURSE_TECHNIQUE_ID;
   }

   private static boolean isCurrentSkill(Entity entity, int skillId) {
      return entity != null && currentSkillId(entity) == skillId;
   }

   private static int currentSkillId(Entity entity) {
      // The skill is stored as a double. Rounding maps 1305.0 to 1305, and an absent key reads as
      // 0.
      return (int)Math.round(entity.getPersistentData().m_128459_("skill"));
   }

   private static void clearCursedTechniqueEffect(Entity entity) {
      if (entity instanceof LivingEntity livingEntity) {
         MobEffect cursedTechnique = (MobEffect)JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
         livingEntity.m_21195_(cursedTechnique);
      }
   }

   /**
    * Each constant holds its selection id, its own skill id (1300 plus the selection) and the hit
    * timing that must hold before the segment fires.
    */
   public static enum AutoLineSegmentAttack {
      ATTACK(0, 1300, NanamiLineSegmentService.HitTiming.ANY),
      KNOCKBACK(1, 1301, NanamiLineSegmentService.HitTiming.ANY),
      BARRAGE(2, 1302, NanamiLineSegmentService.HitTiming.FINAL_OR_FINISHING),
      JUMP(6, 1306, NanamiLineSegmentService.HitTiming.JUMP_LANDING_ATTACK),
      CONSECUTIVE(7, 1307, NanamiLineSegmentService.HitTiming.EXACT_FINAL_MARKER);

      private final int selectTechniqueId;
      private final int skillId;
      private final NanamiLineSegmentService.HitTiming hitTiming;

      private AutoLineSegmentAttack(int selectTechniqueId, int skillId, NanamiLineSegmentService.HitTiming hitTiming) {
         this.selectTechniqueId = selectTechniqueId;
         this.skillId = skillId;
         this.hitTiming = hitTiming;
      }

      boolean isBasicPhysicalAttack() {
         return TechniquePreviewCostService.isBasicPhysicalAttackSelection(this.selectTechniqueId);
      }

      boolean canRunAtCurrentTiming(Entity entity) {
         return this.hitTiming.matches(entity);
      }

      boolean matchesActiveTechnique(Entity entity) {
         if (entity == null) {
            return false;
         } else {
            int activeSkillId = NanamiLineSegmentService.currentSkillId(entity);
            if (activeSkillId == this.skillId) {
               return true;
            } else {
               // Basic physical attacks also match any skill whose last two digits equal their
               // selection, so skill 2300 matches ATTACK. floorMod keeps negatives in range: -1
               // gives 99, which matches no attack.
               return this.isBasicPhysicalAttack() && Math.floorMod(activeSkillId, 100) == this.selectTechniqueId;
            }
         }
      }

      /**
       * Linear scan over the constants. Selections without a constant, such as 3, 4 or 5, return
       * null.
       */
      static NanamiLineSegmentService.AutoLineSegmentAttack fromSelectTechniqueId(int selectTechniqueId) {
         AutoLineSegmentAttack[] attacks = values();
         int count = attacks.length;

         for(int i = 0; i < count; ++i) {
            AutoLineSegmentAttack attack = attacks[i];
            if (attack.selectTechniqueId == selectTechniqueId) {
               return attack;
            }
         }

         return null;
      }
   }

   // Persistent-data markers an attack must show before the automatic line segment may fire.
   private static enum HitTiming {
      ANY {
         @Override
         boolean matches(Entity entity) {
            return true;
         }
      },
      /**
       * Passes once cnt5 reaches 100 or more, so 100 and 120 both qualify.
       */
      FINAL_OR_FINISHING {
         @Override
         boolean matches(Entity entity) {
            return entity != null && entity.getPersistentData().m_128459_("cnt5") >= 100.0D;
         }
      },
      /**
       * Uses the landing marker check with the entity's cnt1 and cnt6.
       */
      JUMP_LANDING_ATTACK {
         @Override
         boolean matches(Entity entity) {
            return entity != null
               && NanamiLineSegmentService.isJumpLandingAttackMarker(entity.getPersistentData().m_128459_("cnt1"), entity.getPersistentData().m_128459_("cnt6"));
         }
      },
      /**
       * Only cnt5 exactly 100 passes, so 120 fails here even though it passes FINAL_OR_FINISHING.
       */
      EXACT_FINAL_MARKER {
         @Override
         boolean matches(Entity entity) {
            return entity != null && entity.getPersistentData().m_128459_("cnt5") == 100.0D;
         }
      };

      private HitTiming() {
      }

      /**
       * Each constant supplies its own test, and a null entity fails every test except ANY.
       */
      abstract boolean matches(Entity entity);
   }
}
