// Stand-in for JujutsuCraft's jjc_heal command: `jjc_heal <amount> <target uuid>` heals (or, with a negative amount, hurts) that living entity by amount.
package net.mcreator.jujutsucraft.command;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsucraft")
public final class JjcHealCommand {
    private JjcHealCommand() {
    }

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // Words, so the amount may come in Java's double form ("4.0", "1.0E7") and the target as a dashed UUID.
        event.getDispatcher().register(Commands.m_82127_("jjc_heal")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("amount", StringArgumentType.word())
                        .then(Commands.m_82129_("target", StringArgumentType.word())
                                .executes(context -> heal(context.getSource(),
                                        StringArgumentType.getString(context, "amount"),
                                        StringArgumentType.getString(context, "target"))))));
    }

    private static int heal(CommandSourceStack source, String amountText, String targetText) {
        double amount;
        UUID target;
        try {
            amount = Double.parseDouble(amountText);
            target = UUID.fromString(targetText);
        } catch (IllegalArgumentException exception) {
            return 0;
        }
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            Entity entity = level.m_8791_(target);
            if (entity instanceof LivingEntity living) {
                living.m_5634_((float) amount);
                return 1;
            }
        }
        return 0;
    }
}
