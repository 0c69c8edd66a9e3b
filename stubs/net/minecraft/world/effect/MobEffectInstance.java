// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return this.effect;
    }

    public int m_19557_() {
        return this.duration;
    }

    public int m_19564_() {
        return this.amplifier;
    }

    public boolean m_19571_() {
        return this.ambient;
    }

    public boolean m_19572_() {
        return this.visible;
    }

    public boolean m_19575_() {
        return this.showIcon;
    }

    public boolean m_267633_() {
        return this.duration == INFINITE_DURATION;
    }

    /**
     * Keeps no hidden effect and lets any finite duration replace an infinite one at the same
     * amplifier (-1 with 200 gives 200), where Minecraft keeps the infinite one; ambient is also
     * copied whenever any of the three flags differs.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > this.amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (other.amplifier == this.amplifier && (other.duration > this.duration || other.m_267633_())) {
            this.duration = other.duration;
            changed = true;
        }
        if (other.ambient != this.ambient || other.visible != this.visible || other.showIcon != this.showIcon) {
            this.ambient = other.ambient;
            this.visible = other.visible;
            this.showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        if (this.duration == 0) {
            return false;
        }
        if (this.effect != null && this.effect.m_6584_(this.duration, this.amplifier)) {
            this.effect.m_6742_(entity, this.amplifier);
        }
        if (!this.m_267633_()) {
            this.duration--;
        }
        return this.duration != 0;
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        // Saves a per-run key under "Effect" and an int amplifier, unlike Minecraft's registry id
        // and byte amplifier.
        tag.m_128359_("Effect", MobEffect.keyOf(this.effect));
        tag.m_128405_("Amplifier", this.amplifier);
        tag.m_128405_("Duration", this.duration);
        tag.m_128379_("Ambient", this.ambient);
        tag.m_128379_("ShowParticles", this.visible);
        tag.m_128379_("ShowIcon", this.showIcon);
        return tag;
    }

    public static MobEffectInstance m_19560_(CompoundTag tag) {
        MobEffect effect = MobEffect.byKey(tag.m_128461_("Effect"));
        if (effect == null) {
            return null;
        }
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        boolean showIcon = tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"), tag.m_128471_("Ambient"), visible, showIcon);
    }

    public String m_19576_() {
        return this.effect == null ? "effect.unknown" : this.effect.m_19481_();
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        return Integer.compare(other.duration, this.duration);
    }

    @Override
    public String toString() {
        return this.m_19576_() + " x " + (this.amplifier + 1) + ", Duration: " + this.duration;
    }

    /** tickDownDuration: counts the duration down by one (the mod's brain-damage duration hook targets it). */
    private int m_267553_() {
        // Turns an infinite -1 into -2, which Minecraft's version leaves alone; m_19552_ here
        // decrements inline instead of calling this.
        return --this.duration;
    }
}
