// Stand-in for Minecraft's net.minecraft.world.level.Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Keeps its entities in a list, its block states in a map (air where nothing is set) and its own game time. */
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules ownGameRules = new GameRules();
    private final ChunkSource chunkSource;
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.chunkSource = new ChunkSource(this);
    }

    protected Level() {
        this(f_46428_, false);
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** Moves game time and day time on by one tick. */
    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public GameRules m_46469_() {
        return ownGameRules;
    }

    @Override
    public LevelData m_6106_() {
        return new LevelData() {
            @Override
            public GameRules m_5470_() {
                return m_46469_();
            }

            @Override
            public long m_6793_() {
                return gameTime;
            }

            @Override
            public long m_6792_() {
                return dayTime;
            }
        };
    }

    @Override
    public RegistryAccess m_9598_() {
        return RegistryAccess.builtin();
    }

    @Override
    public MinecraftServer m_7654_() {
        // Always null, even server-side.
        return null;
    }

    @Override
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    public FeatureFlagSet m_246046_() {
        return FeatureFlagSet.all();
    }

    @Override
    public void close() {
    }

    // Blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Any position not set reads as plain air, even outside the height range, where the game
        // gives void air.
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, so no neighbour updates follow, and it always returns true; the game
        // gives false when the state is unchanged or out of height.
        BlockPos key = pos.m_7949_();
        BlockState previous = m_8055_(key);
        if (state == null || state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (previous.m_60734_() != (state == null ? null : state.m_60734_())) {
            BlockEntity old = blockEntities.remove(key);
            if (old != null) {
                old.m_7651_();
            }
            if (state != null && state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) {
                    m_151523_(created);
                }
            }
        } else if (state != null) {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null) {
                existing.m_155250_(state);
            }
        }
        return true;
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Always sets air; the game puts back the position's fluid, so a waterlogged block leaves
        // water.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        // Drops nothing whatever dropBlock says, plays no break effect and leaves air even where
        // the game keeps the fluid.
        if (m_8055_(pos).m_60795_()) {
            return false;
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void m_151523_(BlockEntity blockEntity) {
        BlockPos key = blockEntity.m_58899_().m_7949_();
        blockEntity.m_142339_(this);
        blockEntity.m_6339_();
        BlockEntity old = blockEntities.put(key, blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
        }
    }

    /** Ticks each block entity with the ticker its block hands out for it, as the game's level tick does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = m_8055_(pos);
            if (blockEntities.get(pos) == blockEntity && state.m_60734_() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.m_142354_(this, state, blockEntity.m_58903_());
                if (ticker != null) {
                    ticker.m_155252_(this, pos, state, blockEntity);
                }
            }
        }
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.m_7949_());
        if (removed != null) {
            removed.m_7651_();
        }
    }

    /**
     * Does nothing here; the game notifies comparators next to pos.
     */
    public void m_46717_(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    @Override
    public boolean m_46749_(BlockPos pos) {
        return m_46739_(pos);
    }

    public boolean m_46739_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_();
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return m_7726_().m_7131_(chunkX, chunkZ);
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        // Any stored block higher in the column hides the sky here, glass included, while the game
        // goes by sky light.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos other = entry.getKey();
            if (other.m_123341_() == pos.m_123341_() && other.m_123343_() == pos.m_123343_() && other.m_123342_() > pos.m_123342_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int m_46803_(BlockPos pos) {
        // Always 15, ignoring night and cover, unlike the game's mix of sky and block light.
        return 15;
    }

    @Override
    public boolean m_45756_(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.m_121921_(box)) {
            BlockState state = blocks.get(pos);
            if (state != null && !state.m_60742_(this, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82750_(entity)).m_83281_()) {
                for (AABB shapeBox : state.m_60742_(this, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82750_(entity)).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_83299_()) {
                    if (shapeBox.m_82381_(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public int m_141937_() {
        // Fixed overworld limits here; the game takes them from the dimension type.
        return -64;
    }

    @Override
    public int m_151558_() {
        return 320;
    }

    // Entities

    protected List<Entity> liveEntities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    /** Every entity this level holds, removed ones left out. */
    public List<Entity> entityList() {
        return new ArrayList<>(liveEntities());
    }

    @Override
    public boolean m_7967_(Entity entity) {
        // Adding an entity already held returns true without posting the event again, while the
        // game refuses a UUID already in the level.
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        if (!entities.contains(entity)) {
            // As the game's levels do through Forge: a canceled join leaves the entity out.
            if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
                return false;
            }
            entities.add(entity);
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity m_6815_(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    public Entity entityByUuid(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (uuid != null && uuid.equals(entity.m_20148_())) {
                return entity;
            }
        }
        return null;
    }

    public Player m_46003_(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player && uuid != null && uuid.equals(player.m_20148_())) {
                return player;
            }
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : new ArrayList<>(liveEntities())) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (filter == null || filter.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : new ArrayList<>(liveEntities())) {
            if (entity != except && entity.m_20191_().m_82381_(box) && (filter == null || filter.test(entity))) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, entity -> true);
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    // Effects: rendering, sound and particles do nothing here.

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7605_(Entity entity, byte event) {
    }

    public void m_269196_(Entity entity, DamageSource source) {
    }

    /**
     * Only builds the explosion: nothing is hurt or broken and interaction is ignored, unlike the
     * game.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius);
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }
}
