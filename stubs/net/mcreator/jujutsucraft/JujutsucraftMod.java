// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.JujutsucraftMod: only the members this mod calls.
package net.mcreator.jujutsucraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage;
import net.mcreator.jujutsucraft.network.SelectTechniqueButtonMessage;
import net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * A delay of 0 or less runs the work at the end of the next server tick here, whereas
 * JujutsuCraft's queue runs work only when its count drops to exactly 0, so such work never runs
 * there.
 */
public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(MODID, MODID),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    private static final List<ScheduledWork> WORK_QUEUE = new ArrayList<>();

    static {
        PACKET_HANDLER.registerMessage(0, KeyUseMainSkillMessage.class, KeyUseMainSkillMessage::buffer,
                KeyUseMainSkillMessage::new, KeyUseMainSkillMessage::handler,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PACKET_HANDLER.registerMessage(1, SelectTechniqueButtonMessage.class, SelectTechniqueButtonMessage::buffer,
                SelectTechniqueButtonMessage::new, SelectTechniqueButtonMessage::handler,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PACKET_HANDLER.registerMessage(2, SelectTechnique2ButtonMessage.class, SelectTechnique2ButtonMessage::buffer,
                SelectTechnique2ButtonMessage::new, SelectTechnique2ButtonMessage::handler,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        PACKET_HANDLER.registerMessage(3, SetupAnimationsProcedure.JujutsucraftModAnimationMessage.class,
                SetupAnimationsProcedure.JujutsucraftModAnimationMessage::buffer,
                SetupAnimationsProcedure.JujutsucraftModAnimationMessage::new,
                SetupAnimationsProcedure.JujutsucraftModAnimationMessage::handler,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        MinecraftForge.EVENT_BUS.addListener(JujutsucraftMod::tick);
    }

    public static void queueServerWork(int tick, Runnable action) {
        synchronized (WORK_QUEUE) {
            WORK_QUEUE.add(new ScheduledWork(action, tick));
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        List<Runnable> due = new ArrayList<>();
        synchronized (WORK_QUEUE) {
            WORK_QUEUE.removeIf(work -> {
                work.ticks--;
                if (work.ticks <= 0) {
                    due.add(work.action);
                    return true;
                }
                return false;
            });
        }
        due.forEach(Runnable::run);
    }

    private static final class ScheduledWork {
        private final Runnable action;
        private int ticks;

        private ScheduledWork(Runnable action, int ticks) {
            this.action = action;
            this.ticks = ticks;
        }
    }
}
