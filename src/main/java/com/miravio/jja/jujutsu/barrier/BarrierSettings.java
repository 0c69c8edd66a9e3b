/*
 * Holds one installed Values instance in a static field and serves each setting through a static
 * getter that reads from it. install must run before any getter, because until then every getter
 * throws a NullPointerException carrying the message in values(); install itself rejects null. A
 * later install replaces the instance, so the getters report the most recently installed values.
 */
package com.miravio.jja.jujutsu.barrier;

import java.util.Objects;

/**
 * Read-only barrier configuration gateway.
 */
public final class BarrierSettings {
    private static Values values;

    private BarrierSettings() {
    }

    public static void install(final Values configuredValues) {
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    private static Values values() {
        return Objects.requireNonNull(values, "Barrier settings have not been installed");
    }

    public static boolean stagedDomainProgression() { return values().stagedDomainProgression(); }
    public static boolean debugEnabled() { return values().debugEnabled(); }
    public static boolean scaledDomain() { return values().scaledDomain(); }
    public static boolean simpleDomainUsageUnlockDisabled() { return values().simpleDomainUsageUnlockDisabled(); }
    public static int domainExpansionRadius() { return values().domainExpansionRadius(); }
    public static int domainExpansionDuration() { return values().domainExpansionDuration(); }
    public static int unstableDomainExpansionDuration() { return values().unstableDomainExpansionDuration(); }
    public static int domainExpansionFatigueDuration() { return values().domainExpansionFatigueDuration(); }
    public static boolean malevolentShrineTerrainDestructionScaling() { return values().malevolentShrineTerrainDestructionScaling(); }

    /**
     * Supplied by whoever calls install. Each getter calls the matching method anew on every read,
     * so an implementation backed by live configuration reflects changes without being installed
     * again.
     */
    public interface Values {
        boolean debugEnabled();
        boolean stagedDomainProgression();
        boolean scaledDomain();
        boolean simpleDomainUsageUnlockDisabled();
        int domainExpansionRadius();
        int domainExpansionDuration();
        int unstableDomainExpansionDuration();
        int domainExpansionFatigueDuration();
        boolean malevolentShrineTerrainDestructionScaling();
    }
}
