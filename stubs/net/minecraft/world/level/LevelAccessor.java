// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends BlockGetter {
    boolean m_5776_();

    RandomSource m_213780_();

    LevelData m_6106_();

    RegistryAccess m_9598_();

    MinecraftServer m_7654_();

    ChunkSource m_7726_();

    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean moving);

    boolean m_46961_(BlockPos pos, boolean dropBlock);

    boolean m_46859_(BlockPos pos);

    boolean m_7967_(Entity entity);

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);

    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    List<Entity> m_45933_(Entity except, AABB box);

    List<? extends Player> m_6907_();

    void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    boolean m_7232_(int chunkX, int chunkZ);

    boolean m_46749_(BlockPos pos);

    LevelChunk m_6325_(int chunkX, int chunkZ);

    boolean m_45527_(BlockPos pos);

    int m_46803_(BlockPos pos);

    boolean m_45756_(Entity entity, AABB box);

    int m_141937_();

    int m_151558_();
}
