/*
 * Spawns a directed Hanami root by reusing JjcCharacterLogic.hanamiSpear. The owner's persistent
 * data is loaded for the duration of that call with the root's position, charge, fixed counters
 * and a spawn scope, and the earlier values are put back afterwards.
 */
package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.jujutsu.ct.jjc.JjcCharacterLogic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class HanamiRootJjcSpawner {
    private HanamiRootJjcSpawner() {
    }

    /**
     * Does nothing when level or owner is null.
     */
    static void spawnDirectedRootThroughJjc(ServerLevel level, Entity owner, Vec3 position, Vec3 target, double charge, boolean flowerRoot) {
        if (level == null || owner == null) return;
        CompoundTag data = owner.getPersistentData();
        // Save the owner's values that are temporarily overwritten for the spear call
        HanamiRootSpawnService.SavedDouble cnt1 = HanamiRootSpawnService.SavedDouble.capture(data, "cnt1");
        HanamiRootSpawnService.SavedDouble cnt2 = HanamiRootSpawnService.SavedDouble.capture(data, "cnt2");
        HanamiRootSpawnService.SavedDouble cnt6 = HanamiRootSpawnService.SavedDouble.capture(data, "cnt6");
        HanamiRootSpawnService.SavedDouble xPos = HanamiRootSpawnService.SavedDouble.capture(data, "x_pos");
        HanamiRootSpawnService.SavedDouble yPos = HanamiRootSpawnService.SavedDouble.capture(data, "y_pos");
        HanamiRootSpawnService.SavedDouble zPos = HanamiRootSpawnService.SavedDouble.capture(data, "z_pos");
        HanamiRootSpawnService.SavedBoolean pressZ = HanamiRootSpawnService.SavedBoolean.capture(data, "PRESS_Z");
        // The scope is set before the spear call so it can see position, target, charge and the
        // flower flag; cnt1 is forced to 1, cnt2 to 0 and PRESS_Z to false for that call.
        HanamiRootSpawnScope.setDirectedRootSpawnScope(data, position, target, charge, flowerRoot);
        data.m_128347_("cnt1", 1.0);
        data.m_128347_("cnt2", 0.0);
        data.m_128347_("cnt6", charge);
        data.m_128347_("x_pos", position.f_82479_);
        data.m_128347_("y_pos", position.f_82480_);
        data.m_128347_("z_pos", position.f_82481_);
        data.m_128379_("PRESS_Z", false);
        try {
            JjcCharacterLogic.hanamiSpear(level, owner);
        } finally {
            HanamiRootSpawnScope.clearDirectedRootSpawnScope(data);
            cnt1.restore(data, "cnt1");
            cnt2.restore(data, "cnt2");
            cnt6.restore(data, "cnt6");
            xPos.restore(data, "x_pos");
            yPos.restore(data, "y_pos");
            zPos.restore(data, "z_pos");
            pressZ.restore(data, "PRESS_Z");
        }
    }
}
