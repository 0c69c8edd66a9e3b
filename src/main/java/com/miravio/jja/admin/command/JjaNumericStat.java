/*
 * Lists the numeric per-player statistics that admin commands can show. Each constant reads its
 * value from its own state repository or progression service, and also carries a display label and
 * an operator flag. The requiresOp method exposes that flag to callers. The format method extracts
 * the value as a double and passes it, with the label, to JjaStatFormatter, so every stat prints
 * rounded to a whole number.
 */
package com.miravio.jja.admin.command;

import com.miravio.jja.jujutsu.barrier.curtain.CurtainStateRepository;
import com.miravio.jja.jujutsu.progression.TechniqueEfficiencyProgression;
import com.miravio.jja.jujutsu.progression.mastery.JjaMasteryProgressionService;
import com.miravio.jja.jujutsu.progression.state.ProgressionCounter;
import com.miravio.jja.jujutsu.progression.state.ProgressionStateRepository;
import com.miravio.jja.jujutsu.rct.state.RCTStateRepository;
import com.miravio.jja.jujutsu.revival.state.RevivalStateRepository;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 管理员命令支持的数值统计量。
 */
public enum JjaNumericStat {
    FAME("PlayerFame", true) {
        public double extract(ServerPlayer player) {
            return JjcPlayerStates.getOrDefault(player).PlayerFame;
        }
    },
    CT_USED("PlayerTechniqueUsedNumber", true) {
        public double extract(ServerPlayer player) {
            return TechniqueEfficiencyProgression.getCtUsed(player);
        }
    },
    PHYSICAL_USED("PlayerPhysicalUsedNumber", true) {
        public double extract(ServerPlayer player) {
            return JjaMasteryProgressionService.getPhysicalUsedNumber(player);
        }
    },
    /**
     * This is the only constant built with requiresOp set to false.
     */
    REMAINING_REVIVES("RemainingRevives", false) {
        public double extract(ServerPlayer player) {
            return RevivalStateRepository.remainingRevives(player);
        }
    },
    RCT_USED("RctHealingAmount", true) {
        public double extract(ServerPlayer player) {
            return RCTStateRepository.healed(player);
        }
    },
    BF_RANDED("BlackFlashCount", true) {
        public double extract(ServerPlayer player) {
            return ProgressionStateRepository.counter(player, ProgressionCounter.BLACK_FLASH_RANGED);
        }
    },
    DE_USED("DomainExpansionCount", true) {
        public double extract(ServerPlayer player) {
            return ProgressionStateRepository.counter(player, ProgressionCounter.DOMAIN_EXPANSION_USED);
        }
    },
    SD_USED("SimpleDomainActiveTicks", true) {
        public double extract(ServerPlayer player) {
            return ProgressionStateRepository.counter(player, ProgressionCounter.SIMPLE_DOMAIN_USED);
        }
    },
    FBE_USED("FallingBlossomEmotionActiveTicks", true) {
        public double extract(ServerPlayer player) {
            return ProgressionStateRepository.counter(player, ProgressionCounter.FALLING_BLOSSOM_EMOTION_USED);
        }
    },
    CURTAIN_RADIUS("CurtainRadius", true) {
        public double extract(ServerPlayer player) {
            return CurtainStateRepository.radius(player);
        }
    };

    /**
     * The label printed before the value, which differs from the constant name; for example, FAME
     * prints as PlayerFame.
     */
    private final String rawName;
    private final boolean requiresOp;

    JjaNumericStat(String rawName, boolean requiresOp) {
        this.rawName = rawName;
        this.requiresOp = requiresOp;
    }

    /**
     * Each constant overrides this with a read from a different source, and the result is widened
     * to double.
     */
    public abstract double extract(ServerPlayer player);

    public boolean requiresOp() {
        return this.requiresOp;
    }

    /**
     * The value is extracted fresh on each call and then rounded by formatRawNumber, so a stored
     * 12.5 prints as "RctHealingAmount: 13".
     */
    public Component format(ServerPlayer player) {
        return JjaStatFormatter.formatRawNumber(this.rawName, this.extract(player));
    }
}
