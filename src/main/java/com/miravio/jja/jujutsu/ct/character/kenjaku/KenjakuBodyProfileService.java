/*
 * Builds a body entry from a living target. The entry holds its type id and path, the copied
 * technique and level passed in, a texture name read by reflection and its resource path,
 * profession flags, and two special-body flags tied to jujutsucraft type paths. The profession
 * order here matches resolveEntityProfession in the targeting service, which later reads these
 * flags back from the entry.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import com.miravio.jja.jujutsu.ct.character.kenjaku.state.KenjakuPlayerState;
import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.entity.JjcEntityState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

final class KenjakuBodyProfileService {
    private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
    private static final String TEXTURE_PREFIX = "textures/entities/";
    private static final String TEXTURE_SUFFIX = ".png";

    private KenjakuBodyProfileService() {
    }

    /**
     * A type with no registry id stores empty strings for both the id and the path, and gets false
     * for both special-body flags.
     */
    public static KenjakuPlayerState.BodyEntry createBodyEntry(LivingEntity target, int copiedTechnique, int copiedLevel) {
        ResourceLocation entityTypeId = GameContentRegistry.id(target.m_6095_());
        String entityTypeIdString = entityTypeId == null ? "" : entityTypeId.toString();
        String textureName = resolveTextureName(target);
        BodyProfession profession = resolveBodyProfession(target, entityTypeId);
        return new KenjakuPlayerState.BodyEntry(
                entityTypeIdString,
                target.m_5446_(),
                copiedTechnique,
                copiedLevel,
                textureName,
                resolveTextureResource(textureName),
                entityTypeId == null ? "" : entityTypeId.m_135815_(),
                profession.jujutsuSorcerer(),
                profession.curseUser(),
                profession.cursedSpirit(),
                hasSixEyesBody(entityTypeId),
                hasTwinnedBody(target, entityTypeId));
    }

    /**
     * Example: textureName "abc" gives "jujutsucraft:textures/entities/abc.png". A null or blank
     * name gives an empty string, so no resource is stored.
     */
    static String resolveTextureResource(String textureName) {
        if (textureName == null || textureName.isBlank()) {
            return "";
        }
        return ResourceLocation.fromNamespaceAndPath(
                JUJUTSUCRAFT_NAMESPACE,
                TEXTURE_PREFIX + textureName + TEXTURE_SUFFIX).toString();
    }

    /**
     * Looks up a public no-argument getTexture on the target's runtime class. A missing method, a
     * non-String or null result, or a caught reflective failure all give an empty name.
     */
    private static String resolveTextureName(LivingEntity target) {
        try {
            Method method = target.getClass().getMethod("getTexture");
            Object result = method.invoke(target);
            return result instanceof String textureName ? textureName : "";
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            return "";
        }
    }

    /**
     * Only the two listed jujutsucraft paths count.
     */
    private static boolean hasSixEyesBody(ResourceLocation entityTypeId) {
        if (entityTypeId == null || !JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_())) {
            return false;
        }
        String path = entityTypeId.m_135815_();
        return "gojo_satoru".equals(path) || "gojo_satoru_school_days".equals(path);
    }

    /**
     * The namespace check comes first, so the installed body-health access is only consulted for
     * jujutsucraft types whose path is not sukuna_perfect.
     */
    private static boolean hasTwinnedBody(LivingEntity target, ResourceLocation entityTypeId) {
        if (entityTypeId == null || !JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_())) {
            return false;
        }
        return "sukuna_perfect".equals(entityTypeId.m_135815_())
                || KenjakuBodyHealthAccess.isSukunaFushiguroPerfectMode(target);
    }

    /**
     * Checks run in order and the first match wins, so the entry gets at most one profession flag.
     * Persistent-data flags take precedence over the type lists.
     */
    private static BodyProfession resolveBodyProfession(LivingEntity target, ResourceLocation entityTypeId) {
        CompoundTag data = target.getPersistentData();
        if (JjcEntityState.isCursedSpirit(target)) {
            return BodyProfession.CURSED_SPIRIT;
        }
        if (data.m_128471_("CurseUser")) {
            return BodyProfession.CURSE_USER;
        }
        if (data.m_128471_("JujutsuSorcerer")) {
            return BodyProfession.JUJUTSU_SORCERER;
        }
        if (KenjakuBodyHumanClassifier.isCurseUserBody(entityTypeId)) {
            return BodyProfession.CURSE_USER;
        }
        return KenjakuBodyHumanClassifier.isHumanBody(entityTypeId)
                ? BodyProfession.JUJUTSU_SORCERER
                : BodyProfession.NONE;
    }

    /**
     * Unlike the record of the same name in the targeting service, this one has no merge and only
     * the four single-flag constants.
     */
    private record BodyProfession(boolean jujutsuSorcerer, boolean curseUser, boolean cursedSpirit) {
        private static final BodyProfession NONE = new BodyProfession(false, false, false);
        private static final BodyProfession JUJUTSU_SORCERER = new BodyProfession(true, false, false);
        private static final BodyProfession CURSE_USER = new BodyProfession(false, true, false);
        private static final BodyProfession CURSED_SPIRIT = new BodyProfession(false, false, true);
    }
}
