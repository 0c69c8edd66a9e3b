/*
 * Two client render checks on a host started with true. The first marks a fresh LocalPlayer and
 * sends it a right-hand swing through the client dispatcher, then draws TwinnedBodyRenderLayer
 * with a PoseStack that records the model's arm angles at the moment the pose is moved; those
 * recorded angles must differ from the ones set beforehand, and the model must hold its set values
 * after the draw. The second builds a small GeckoLib bone tree and, inside
 * BodyPartGeoRenderScope.renderOnly for RIGHT_ARM, applies and restores the adapter's bone
 * visibility on each bone.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miravio.jja.integration.forge.network.JjaClientPacketDispatcher;
import com.miravio.jja.integration.geckolib.adapter.client.GeoEntityRendererAdapter;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.body.client.BodyPartGeoRenderScope;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyExtraHandUseAnimationMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.JjaTwinnedBodyStateMessage;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import host.JjaHostExample;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.GeoBone;

/** The Twinned Body layer's extra-arm swing, and the GeckoLib bone visibility that GeoEntityRendererMixin applies and restores. */
class TwinnedBodyRenderJoinsTest {
    /**
     * Kept in a static field so the host starts when the class loads, before either test runs.
     */
    private static final JjaHostExample HOST = JjaHostExample.start(true);

    /** A received extra-hand swing moves that extra arm while the layer draws it; the model's arm is put back after. */
    @Test
    void theReceivedExtraHandSwingMovesTheExtraArmWhileDrawnAndIsRestoredAfter() {
        LocalPlayer player = new LocalPlayer(new ClientLevel(Level.f_46428_), new GameProfile(UUID.randomUUID(), "Twin"));
        // Both messages carry this player's UUID, which is how the dispatcher ties the mark and
        // the swing to it; the mark is sent first.
        JjaClientPacketDispatcher.dispatch(new JjaTwinnedBodyStateMessage(player.m_20148_(), true));
        JjaClientPacketDispatcher.dispatch(new JjaTwinnedBodyExtraHandUseAnimationMessage(player.m_20148_(), TwinnedBodyExtraHand.RIGHT));
        PlayerModel<AbstractClientPlayer> model = new PlayerModel<>(new ModelPart(List.of(), Map.of()), false);
        // Known angles on f_102811_ (0.1 and 0.2) let the test tell a swung arm from an untouched
        // one; f_102812_ keeps its default 0.0.
        model.f_102811_.f_104203_ = 0.1F;
        model.f_102811_.f_104205_ = 0.2F;
        // Holds three values taken at the pose call: two angles of f_102811_ and one of f_102812_.
        float[] drawn = new float[3];
        // The layer moves the pose to the extra arms' place right before drawing them.
        PoseStack poseStack = new PoseStack() {
            @Override
            public void m_85837_(double x, double y, double z) {
                // Recorded after super, and again on every call, so drawn holds the values present
                // at the last pose move the layer makes.
                super.m_85837_(x, y, z);
                drawn[0] = model.f_102811_.f_104203_;
                drawn[1] = model.f_102811_.f_104205_;
                drawn[2] = model.f_102812_.f_104203_;
            }
        };

        new TwinnedBodyRenderLayer(() -> model).m_6494_(poseStack, new MultiBufferSource.BufferSource(), 15728880, player,
                0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F);

        // Both recorded angles must be below their set values, and f_102812_ must still read 0.0.
        assertTrue(drawn[0] < 0.1F, "the right extra arm swings up");
        assertTrue(drawn[1] < 0.2F, "and outwards");
        assertEquals(0.0F, drawn[2], "the other extra arm stays");
        // After the draw the model's arm must be back at exactly 0.1 and 0.2, so anything the
        // layer changed for drawing is undone.
        assertEquals(0.1F, model.f_102811_.f_104203_);
        assertEquals(0.2F, model.f_102811_.f_104205_);
    }

    /** While a dropped part is drawn, every other mapped bone is hidden before it is drawn and shown again after. */
    @Test
    void aDroppedPartHidesTheOtherBonesWhileDrawnAndRestoresThemAfter() {
        // A root with no parent and two children, one named head and one named right_arm.
        GeoBone root = new GeoBone(null, "root");
        GeoBone head = new GeoBone(root, "head");
        GeoBone arm = new GeoBone(root, "right_arm");
        // Inside the scope only the bone matching RIGHT_ARM stays shown; both are restored before
        // the scope ends, and afterwards neither may be hidden.
        BodyPartGeoRenderScope.renderOnly(BodyPart.RIGHT_ARM, 0, () -> {
            GeoEntityRendererAdapter.applyBodyHealthBoneVisibility(null, head);
            GeoEntityRendererAdapter.applyBodyHealthBoneVisibility(null, arm);
            assertTrue(head.isHidden());
            assertFalse(arm.isHidden());
            GeoEntityRendererAdapter.restoreBodyHealthBoneVisibility(head);
            GeoEntityRendererAdapter.restoreBodyHealthBoneVisibility(arm);
        });
        assertFalse(head.isHidden());
        assertFalse(arm.isHidden());
    }
}
