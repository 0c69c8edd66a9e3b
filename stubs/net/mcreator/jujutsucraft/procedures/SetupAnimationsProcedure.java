// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.procedures.SetupAnimationsProcedure: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SetupAnimationsProcedure {
    public static class JujutsucraftModAnimationMessage {
        private final String animation;
        private final int target;
        private final boolean override;

        public JujutsucraftModAnimationMessage(String animation, int target, boolean override) {
            this.animation = animation;
            this.target = target;
            this.override = override;
        }

        public JujutsucraftModAnimationMessage(FriendlyByteBuf buffer) {
            this.animation = buffer.m_130277_();
            this.target = buffer.readInt();
            this.override = buffer.readBoolean();
        }

        public static void buffer(JujutsucraftModAnimationMessage message, FriendlyByteBuf buffer) {
            buffer.m_130070_(message.animation);
            buffer.writeInt(message.target);
            buffer.writeBoolean(message.override);
        }

        /**
         * Only marks the packet handled, dropping animation, target and override; JujutsuCraft's
         * handler uses them to play the animation.
         */
        public static void handler(JujutsucraftModAnimationMessage message,
                Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().setPacketHandled(true);
        }
    }
}
