package com.miravio.jja.jujutsu.ct.display;

import com.miravio.jja.jujutsu.ct.jjc.character.mahito.MahitoInstantSpiritBodyService;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

/**
 * Turns a technique's canonical name into the text shown to the player. Special names come first:
 * Rozetsu's snatched techniques, Okkotsu's copied ones, Mahito's cancel; any other name is
 * translated key by key. A blank name is looked up from the technique ids.
 */
public final class JjaTechniqueDisplayNameResolver {
    private JjaTechniqueDisplayNameResolver() {
    }

    public static String resolveDisplayName(@Nullable Entity entity, int techniqueId, int selectId, @Nullable String canonicalName) {
        return resolveDisplayNameComponent(entity, techniqueId, selectId, canonicalName).getString();
    }

    /**
     * Never null; an unknown technique gives an empty component.
     */
    public static MutableComponent resolveDisplayNameComponent(@Nullable Entity entity, int techniqueId, int selectId, @Nullable String canonicalName) {
        String name = TechniqueDisplayContext.canonicalName(entity, techniqueId, selectId, canonicalName);
        if (name.isEmpty()) {
            return JjaLocalizedComponents.empty();
        }
        if (entity != null) {
            MutableComponent snatched = TechniqueDisplayContext.snatchedDisplayName(entity, techniqueId, name);
            if (snatched != null) {
                return snatched;
            }
            Component inventoryName = TechniqueDisplayContext.inventoryDisplayName(entity, name);
            if (inventoryName != null) {
                return inventoryName.m_6881_();
            }
        }
        if (TechniqueDisplayContext.useMahitoCancelName(entity, techniqueId, selectId, name)) {
            return JjaLocalizedComponents.canonicalTranslation(MahitoInstantSpiritBodyService.CANCEL_CANONICAL_NAME);
        }
        return JjaLocalizedComponents.canonicalTranslation(name);
    }
}
