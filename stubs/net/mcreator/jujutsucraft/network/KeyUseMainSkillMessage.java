// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class KeyUseMainSkillMessage {
    final int type;
    final int pressedms;

    public KeyUseMainSkillMessage(int type, int pressedms) {
        this.type = type;
        this.pressedms = pressedms;
    }

    public KeyUseMainSkillMessage(FriendlyByteBuf buffer) {
        this.type = buffer.readInt();
        this.pressedms = buffer.readInt();
    }

    public static void buffer(KeyUseMainSkillMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.type);
        buffer.writeInt(message.pressedms);
    }

    public static void handler(KeyUseMainSkillMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> pressAction(context.getSender(), message.type, message.pressedms));
        context.setPacketHandled(true);
    }

    /**
     * Does nothing in this stub, while JujutsuCraft runs the main-skill procedure for the key
     * press here.
     */
    public static void pressAction(Player entity, int type, int pressedms) {
    }
}
