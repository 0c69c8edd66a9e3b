// Stand-in for Forge's net.minecraftforge.network.NetworkHooks: spawn packets do nothing here; opening a screen
// with extra data builds the menu as the server's open menu and, on a client start, opens its screen on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        FriendlyByteBuf data = new FriendlyByteBuf();
        extraDataWriter.accept(data);
        AbstractContainerMenu menu = containerSupplier.m_7208_(1, player.m_150109_(), player);
        player.f_36096_ = menu;
        // Forge's client, on a client start: the menu type's factory builds the client menu from the data,
        // and the screen MenuScreens has for that type opens on it.
        Minecraft minecraft = Minecraft.m_91087_();
        MenuScreens.ScreenConstructor<?, ?> screen = menu == null ? null : MenuScreens.getConstructor(menu.m_6772_());
        if (FMLEnvironment.dist.isClient() && minecraft.f_91074_ != null && screen != null) {
            AbstractContainerMenu clientMenu = menu.m_6772_().create(menu.f_38840_, minecraft.f_91074_.m_150109_(), data);
            minecraft.f_91074_.f_36096_ = clientMenu;
            minecraft.m_91152_(open(screen, clientMenu, minecraft.f_91074_.m_150109_(), containerSupplier.m_5446_()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <M extends AbstractContainerMenu> Screen open(MenuScreens.ScreenConstructor<?, ?> constructor, M menu,
            Inventory inventory, Component title) {
        return ((MenuScreens.ScreenConstructor<M, ?>) constructor).m_96214_(menu, inventory, title);
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return null;
    }
}
