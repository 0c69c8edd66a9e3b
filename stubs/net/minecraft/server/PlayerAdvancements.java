// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: only the members this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, key -> new AdvancementProgress(key.criteriaNames()));
    }

    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress current = m_135996_(advancement);
        boolean wasDone = current.m_8193_();
        if (!current.m_8196_(criterion)) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, current, criterion,
                AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT));
        // Only the earn event is posted; the game also hands out the advancement's rewards and may
        // announce it in chat.
        if (!wasDone && current.m_8193_()) {
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return true;
    }

    public boolean m_135998_(Advancement advancement, String criterion) {
        AdvancementProgress current = m_135996_(advancement);
        if (!current.m_8209_(criterion)) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, current, criterion,
                AdvancementEvent.AdvancementProgressEvent.ProgressType.REVOKE));
        return true;
    }
}
