/*
 * Draws a body-shaped health HUD at a small offset from the drawing origin, colouring each body
 * part by how much of its health remains. render checks visibility through shouldRender and reads
 * the player's PlayerBodyHealthState. drawBody then maps each part through resolvePartState to one
 * of six texture indices, and drawPart copies the matching region from a 16 by 32 texture at
 * double size. renderHealthyIcon reuses the same drawing path with every part forced to the
 * healthy index 0.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyHealthRules;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.PlayerBodyHealthState;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;

@OnlyIn(Dist.CLIENT)
public final class BodyHealthHudRenderer {
    /**
     * Indexed by the value resolvePartState returns, from 0 at full health through 5 at zero
     * health; FLASH_BODY_TEXTURES must keep the same order and length so one index works for
     * either array.
     */
    private static final ResourceLocation[] BODY_TEXTURES = new ResourceLocation[] {
        texture("healthy"),
        texture("hurt_light"),
        texture("hurt_medium"),
        texture("hurt_heavy"),
        texture("hurt_critical"),
        texture("destroyed")
    };
    private static final ResourceLocation[] FLASH_BODY_TEXTURES = new ResourceLocation[] {
        texture("healthy_flash"),
        texture("hurt_light_flash"),
        texture("hurt_medium_flash"),
        texture("hurt_heavy_flash"),
        texture("hurt_critical_flash"),
        texture("destroyed_flash")
    };
    private static final int FIRST_AID_X_OFFSET = 1;
    private static final int FIRST_AID_Y_OFFSET = 1;
    /**
     * The on-screen layout is 32 wide and 64 tall: head and torso start at x 8, arms at 0 and 24,
     * and legs at 8 and 16 from y 40, exactly twice the 16 by 32 source texture.
     */
    private static final int BODY_WIDTH = 32;
    private static final int SOURCE_TEXTURE_WIDTH = 16;
    private static final int SOURCE_TEXTURE_HEIGHT = 32;
    private static final int SOURCE_SCALE = 2;
    private static final int FIRST_AID_ALPHA = 50;
    private static final int ARM_WIDTH = 8;
    private static final int EXTRA_ARM_GAP = 0;
    /**
     * Evaluates to -8, one ARM_WIDTH left of the regular left arm at x 0, so the two arms sit edge
     * to edge; the right extra arm likewise starts at 32, just past the regular right arm.
     */
    private static final int EXTRA_LEFT_ARM_X = 0 - BODY_WIDTH / 4;
    private static final int EXTRA_RIGHT_ARM_X = BODY_WIDTH;
    private static final float EPSILON = 0.001F;

    private BodyHealthHudRenderer() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("jja", "textures/gui/body_health_hud/" + name + ".png");
    }

    public static boolean shouldHideVanillaHealth() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // This ignores the visibility timer, so vanilla health stays hidden even while the body
        // HUD is hidden by the full-health delay; either the synced flag or the rules flag is
        // enough.
        return player != null && !player.m_5833_()
            && (BodyHealthClientSync.isEnabled(player) || BodyHealthRules.isEnabled(player));
    }

    public static boolean shouldRender() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // shouldRenderModel is evaluated last and only when the earlier checks pass, so otherwise
        // its tracked health and flash state are neither updated nor reset.
        return player != null && !minecraft.f_91066_.f_92062_ && !minecraft.f_91066_.f_92063_ && !player.m_5833_()
            && (!(minecraft.f_91065_ instanceof ForgeGui forgeGui) || forgeGui.shouldDrawSurvivalElements())
            && BodyHealthHudVisibilityState.shouldRenderModel(player);
    }

    public static void render(GuiGraphics guiGraphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || guiGraphics == null || !shouldRender()) {
            return;
        }

        PlayerBodyHealthState state = BodyHealthAccess.getState(player);
        if (state == null || !state.isInitialized()) {
            return;
        }

        boolean flashActive = BodyHealthHudVisibilityState.isFlashActive();
        // Shift right so a left extra arm drawn at a negative x stays on screen
        int xOffset = FIRST_AID_X_OFFSET + (hasExtraArms(state) ? ARM_WIDTH : 0);
        RenderSystem.enableBlend();
        // The reduced alpha of 205 / 255, about 0.80, stays in effect until the finally block
        // restores full opacity, so later HUD elements are not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, (255 - FIRST_AID_ALPHA) / 255.0F);
        guiGraphics.m_280168_().m_85836_();
        try {
            guiGraphics.m_280168_().m_252880_(xOffset, FIRST_AID_Y_OFFSET, 0.0F);
            drawBody(guiGraphics, state, flashActive);
        } finally {
            guiGraphics.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    public static void renderHealthyIcon(GuiGraphics guiGraphics, int x, int y, float scale) {
        if (guiGraphics == null || scale <= 0.0F) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280168_().m_85836_();
        try {
            // The translation is applied before the scale, so x and y are in unscaled screen units
            // while the body is drawn at scale times 32 by 64; scale 0.5 gives 16 by 32.
            guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
            drawHealthyBody(guiGraphics);
        } finally {
            guiGraphics.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Extra arms are drawn only when active and reuse the regular arms' texture columns, 0 for the
     * left and 24 for the right.
     */
    private static void drawBody(GuiGraphics guiGraphics, PlayerBodyHealthState state, boolean flashActive) {
        drawBodyPart(guiGraphics, state, BodyPart.HEAD, 8, 0, 8, 0, 16, 16, flashActive);
        drawBodyPart(guiGraphics, state, BodyPart.TORSO, 8, 16, 8, 16, 16, 24, flashActive);
        drawBodyPart(guiGraphics, state, BodyPart.LEFT_ARM, 0, 16, 0, 16, ARM_WIDTH, 24, flashActive);
        drawBodyPart(guiGraphics, state, BodyPart.RIGHT_ARM, 24, 16, 24, 16, ARM_WIDTH, 24, flashActive);
        drawBodyPart(guiGraphics, state, BodyPart.LEFT_LEG, 8, 40, 8, 40, 8, 24, flashActive);
        drawBodyPart(guiGraphics, state, BodyPart.RIGHT_LEG, 16, 40, 16, 40, 8, 24, flashActive);
        if (state.isPartActive(BodyPart.LEFT_EXTRA_ARM)) {
            drawBodyPart(guiGraphics, state, BodyPart.LEFT_EXTRA_ARM, EXTRA_LEFT_ARM_X, 16, 0, 16, ARM_WIDTH, 24, flashActive);
        }
        if (state.isPartActive(BodyPart.RIGHT_EXTRA_ARM)) {
            drawBodyPart(guiGraphics, state, BodyPart.RIGHT_EXTRA_ARM, EXTRA_RIGHT_ARM_X, 16, 24, 16, ARM_WIDTH, 24, flashActive);
        }
    }

    private static void drawHealthyBody(GuiGraphics guiGraphics) {
        drawPart(guiGraphics, 0, 8, 0, 8, 0, 16, 16, false);
        drawPart(guiGraphics, 0, 8, 16, 8, 16, 16, 24, false);
        drawPart(guiGraphics, 0, 0, 16, 0, 16, ARM_WIDTH, 24, false);
        drawPart(guiGraphics, 0, 24, 16, 24, 16, ARM_WIDTH, 24, false);
        drawPart(guiGraphics, 0, 8, 40, 8, 40, 8, 24, false);
        drawPart(guiGraphics, 0, 16, 40, 16, 40, 8, 24, false);
    }

    private static void drawBodyPart(GuiGraphics guiGraphics, PlayerBodyHealthState state, BodyPart part, int x, int y, int textureX, int textureY, int width, int height, boolean flashActive) {
        drawPart(guiGraphics, resolvePartState(state, part), x, y, textureX, textureY, width, height, flashActive);
    }

    // Source textures are half the on-screen size, so texture coordinates and regions are scaled down
    private static void drawPart(GuiGraphics guiGraphics, int stateIndex, int x, int y, int textureX, int textureY, int width, int height, boolean flashActive) {
        ResourceLocation texture = (flashActive ? FLASH_BODY_TEXTURES : BODY_TEXTURES)[stateIndex];
        // Example for the torso: drawn 16 by 24 at (8, 16), it reads an 8 by 12 region starting at
        // (4, 8) of the 16 by 32 source.
        guiGraphics.m_280411_(texture, x, y, width, height,
            textureX / (float)SOURCE_SCALE, textureY / (float)SOURCE_SCALE,
            width / SOURCE_SCALE, height / SOURCE_SCALE,
            SOURCE_TEXTURE_WIDTH, SOURCE_TEXTURE_HEIGHT);
    }

    /**
     * Zero health is tested before full health, so a part with max near zero still shows as
     * destroyed. Example: 6 of 10 gives ratio 0.6, which fails the 0.75 test and passes 0.50, so
     * index 2 (hurt_medium). A boundary value such as exactly 7.5 of 10 falls to the lower band,
     * index 2. Max is floored at EPSILON so a zero max does not divide by zero.
     */
    private static int resolvePartState(PlayerBodyHealthState state, BodyPart part) {
        float current = state.getHealth(part);
        if (current <= EPSILON) {
            return 5;
        }

        float max = Math.max(state.getMaxHealth(part), EPSILON);
        if (Math.abs(current - max) <= EPSILON) {
            return 0;
        }

        float ratio = current / max;
        if (ratio > 0.75F) {
            return 1;
        }
        if (ratio > 0.50F) {
            return 2;
        }
        if (ratio > 0.25F) {
            return 3;
        }
        return 4;
    }

    /**
     * True when either extra arm is active; render then widens the left margin by ARM_WIDTH.
     */
    private static boolean hasExtraArms(PlayerBodyHealthState state) {
        return state.isPartActive(BodyPart.LEFT_EXTRA_ARM)
            || state.isPartActive(BodyPart.RIGHT_EXTRA_ARM);
    }
}
