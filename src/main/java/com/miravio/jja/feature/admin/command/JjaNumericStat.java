package com.miravio.jja.feature.admin.command;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.player.progression.JjaPlayerProgressionApi;
import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Enumerates numeric JJA stats that can be inspected by admin commands.
 */
public enum JjaNumericStat {
  /**
   * Represents the current value of the jujutsucraft fame.
   */
  FAME("message.jja.stat.fame",true) {
    /**
     * Returns the current value of the jujutsucraft fame from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaJujutsucraftRuntimeApi.jjaGetPlayerFame(player);
    }
  },
  /**
   * Represents the current value of the used amount of CT.
   */
  CT_USED("message.jja.stat.ct_used",true) {
    /**
     * Returns the current value of the used amount of CT from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      // Returns the progression value as stored, with no mastery scaling applied here.
      return JjaPlayerProgressionApi.getCtUsed(player);
    }
  },
  /**
   * Represents the current value of the physical used amount.
   */
  PHYSICAL_USED("message.jja.stat.physical_used",true) {
    /**
     * Returns the current value of the physical used amount from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaPlayerProgressionApi.getPhysicalUsed(player);
    }
  },
  /**
   * Represents the current value of the remaining revive count.
   */
  REMAINING_REVIVES("message.jja.stat.remaining_revives",false) {
    /**
     * Returns the current value of the remaining revive count from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaPlayerStateApi.getRemainingRevives(player);
    }
  },
  /**
   * Represents the current value of the amount healed by RCT.
   */
  RCT_USED("message.jja.stat.rct_used",true) {
    /**
     * Returns the current value of the amount healed by RCT from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      // The value is the amount healed by RCT, not a count of uses.
      return JjaPlayerStateApi.getRctHealed(player);
    }
  },
  /**
   * Represents the current value of the BF_RANDED addon counter.
   */
  BF_RANDED("message.jja.stat.bf_randed",true) {
    /**
     * Returns the current value of the BF_RANDED addon counter from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaPlayerStateApi.getAddonCounter(player,JjaPlayerStateApi.AddonCounter.BF_RANDED);
    }
  },
  /**
   * Represents the current value of the used amount of domain expansion.
   */
  DE_USED("message.jja.stat.de_used",true) {
    /**
     * Returns the current value of the used amount of domain expansion from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaPlayerStateApi.getAddonCounter(player,JjaPlayerStateApi.AddonCounter.DE_USED);
    }
  },
  /**
   * Represents the current value of the used amount of simple domain.
   */
  SD_USED("message.jja.stat.sd_used",true) {
    /**
     * Returns the current value of the used amount of simple domain from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      // The constant name differs from the counter: SD_USED reads AddonCounter.SIMPLE_DOMAIN_USED.
      return JjaPlayerStateApi.getAddonCounter(player,JjaPlayerStateApi.AddonCounter.SIMPLE_DOMAIN_USED);
    }
  },
  /**
   * Represents the current value of the FBE_USED addon counter.
   */
  FBE_USED("message.jja.stat.fbe_used",true) {
    /**
     * Returns the current value of the FBE_USED addon counter from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      return JjaPlayerStateApi.getAddonCounter(player,JjaPlayerStateApi.AddonCounter.FBE_USED);
    }
  },
  /**
   * Represents the current value of the curtain radius.
   */
  CURTAIN_RADIUS("message.jja.stat.curtain_radius",true) {
    /**
     * Returns the current value of the curtain radius from the target player.
     */
    @Override
    public double extract(ServerPlayer player) {
      // The radius goes through formatNumber like every stat, so a fractional radius is shown
      // rounded.
      return JjaPlayerStateApi.getCurtainRadius(player);
    }
  };

  /**
   * Stores the stat label translation key.
   */
  private final String messageKey;

  /**
   * Indicates whether this stat requires operator permission.
   */
  private final boolean requiresOp;

  /**
   * Registers a numeric stat with its display key and operator requirement.
   */
  JjaNumericStat(String messageKey,boolean requiresOp) {
    // The message key is also the chat label. CURTAIN_RADIUS uses the same key string as
    // JjaStatFormatter.CURTAIN_RADIUS_KEY.
    this.messageKey=messageKey;
    this.requiresOp=requiresOp;
  }

  /**
   * Extracts the current numeric value of this stat from the supplied player.
   */
  public abstract double extract(ServerPlayer player);

  /**
   * Indicates whether this stat requires operator permission.
   */
  public boolean requiresOp() {
    // REMAINING_REVIVES is the only stat that returns false. Every other stat is marked as needing
    // operator permission.
    return requiresOp;
  }

  /**
   * Formats the current stat value for the target player into a chat component.
   */
  public Component format(ServerPlayer player) {
    // Extracts the value on every call, so the line reflects the player's state at formatting
    // time. Example: 12.6 is shown as 13.
    return JjaStatFormatter.formatNumber(messageKey,extract(player));
  }
}
