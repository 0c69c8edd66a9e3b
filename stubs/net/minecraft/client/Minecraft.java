// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public GameRenderer f_91063_ = new GameRenderer();
    public final Options f_91066_ = new Options();
    public Gui f_91065_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public HitResult f_91077_;

    private final EntityModelSet entityModels = new EntityModelSet();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private ClientPacketListener connection;
    /**
     * Screens always get a fixed 427 by 240 GUI size here, while Minecraft takes the window's
     * scaled size.
     */
    private int guiWidth = 427;
    private int guiHeight = 240;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public static boolean m_91085_() {
        return false;
    }

    /**
     * Unlike Minecraft, a null screen stays null here even with no level or a dead player, and the
     * old screen's removed hook is not called.
     */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.initScreen(this, guiWidth, guiHeight);
        }
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    private void m_91277_() {
    }

    /** handleKeybinds (targeted by the mod's hotbar selection hook): no key is read here. */
    private void m_91279_() {
    }
}
