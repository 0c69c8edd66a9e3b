// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.network.SelectTechnique2ButtonMessage: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import java.util.HashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SelectTechnique2ButtonMessage {
    private final int buttonID;
    private final int x;
    private final int y;
    private final int z;
    private final HashMap<String, String> textstring;

    public SelectTechnique2ButtonMessage(int buttonID, int x, int y, int z, HashMap<String, String> textstring) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
        this.textstring = textstring;
    }

    public SelectTechnique2ButtonMessage(FriendlyByteBuf buffer) {
        this.buttonID = buffer.readInt();
        this.x = buffer.readInt();
        this.y = buffer.readInt();
        this.z = buffer.readInt();
        this.textstring = new HashMap<>();
        int size = buffer.readInt();
        for (int i = 0; i < size; i++) {
            this.textstring.put(buffer.m_130277_(), buffer.m_130277_());
        }
    }

    public static void buffer(SelectTechnique2ButtonMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.buttonID);
        buffer.writeInt(message.x);
        buffer.writeInt(message.y);
        buffer.writeInt(message.z);
        HashMap<String, String> text = message.textstring == null ? new HashMap<>() : message.textstring;
        buffer.writeInt(text.size());
        text.forEach((key, value) -> {
            buffer.m_130070_(key);
            buffer.m_130070_(value);
        });
    }

    public static void handler(SelectTechnique2ButtonMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> handleButtonAction(context.getSender(), message.buttonID, message.x, message.y,
                message.z, message.textstring));
        context.setPacketHandled(true);
    }

    /**
     * Does nothing in this stub, while JujutsuCraft runs the procedure chosen by buttonID here.
     */
    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z,
            HashMap<String, String> textstring) {
    }
}
