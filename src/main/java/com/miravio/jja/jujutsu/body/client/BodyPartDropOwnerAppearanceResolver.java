/*
 * Looks up and caches the owner appearance for each drop entity, keyed by the drop's UUID. resolve
 * first returns a cached value, then tries a loaded player in the client level with the owner
 * UUID, then player info for that UUID, and gives null when neither is found. Only successful
 * lookups are cached, so a failed one is retried on the next call. A cached appearance is never
 * refreshed for that UUID.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPartDropEntity;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

final class BodyPartDropOwnerAppearanceResolver {
    /**
     * Texture returned by textureLocation whenever resolve gives null.
     */
    private static final ResourceLocation EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/unknown_pack.png");

    // Appearance cached per drop entity UUID.
    private final Map<UUID, BodyPartDropOwnerAppearance> snapshots = new WeakHashMap<>();

    ResourceLocation textureLocation(BodyPartDropEntity entity) {
        BodyPartDropOwnerAppearance appearance = resolve(entity);
        return appearance == null ? EMPTY_TEXTURE : appearance.texture();
    }

    @Nullable
    BodyPartDropOwnerAppearance resolve(BodyPartDropEntity entity) {
        BodyPartDropOwnerAppearance cached = this.snapshots.get(entity.m_20148_());
        if (cached != null) {
            return cached;
        }

        UUID ownerUuid = entity.getOwnerUuid().orElse(null);
        AbstractClientPlayer owner = resolveOwnerPlayer(ownerUuid);
        if (owner != null) {
            return cache(entity, BodyPartDropOwnerAppearance.fromPlayer(entity, owner));
        }

        PlayerInfo playerInfo = resolveOwnerPlayerInfo(ownerUuid);
        if (playerInfo == null) {
            return null;
        }

        // In this fallback, armor is rendered against f_91074_ rather than the owner. If that
        // value is null, renderArmor skips armor for this drop.
        return cache(entity, BodyPartDropOwnerAppearance.fromPlayerInfo(entity, playerInfo, Minecraft.m_91087_().f_91074_));
    }

    private BodyPartDropOwnerAppearance cache(BodyPartDropEntity entity, BodyPartDropOwnerAppearance appearance) {
        this.snapshots.put(entity.m_20148_(), appearance);
        return appearance;
    }

    @Nullable
    private static AbstractClientPlayer resolveOwnerPlayer(@Nullable UUID ownerUuid) {
        if (ownerUuid == null) {
            return null;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return null;
        }

        // Linear scan of the level's players; the first UUID match wins.
        for (AbstractClientPlayer player : level.m_6907_()) {
            if (ownerUuid.equals(player.m_20148_())) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    private static PlayerInfo resolveOwnerPlayerInfo(@Nullable UUID ownerUuid) {
        // Gives null when the UUID is null, when m_91403_ is null, or when the lookup finds
        // nothing.
        return ownerUuid != null && Minecraft.m_91087_().m_91403_() != null ? Minecraft.m_91087_().m_91403_().m_104949_(ownerUuid) : null;
    }
}
