package com.miravio.jja.jujutsu.ct.character.mahoraga;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adaptation keys collected during one observation loop, split by kind. A key is kept once per
 * kind, in the order first added.
 */
final class MahoragaStageMessages {
    final Set<String> completionKeys = new LinkedHashSet<>();
    final Set<String> progressKeys = new LinkedHashSet<>();
    final Set<String> startKeys = new LinkedHashSet<>();

    void addCompletion(String key) {
        if (key != null && !key.isEmpty()) {
            this.progressKeys.remove(key);
            this.completionKeys.add(key);
        }
    }

    void addProgress(String key) {
        // A completed key is not reported again as progress.
        if (key != null && !key.isEmpty() && !this.completionKeys.contains(key)) {
            this.progressKeys.add(key);
        }
    }

    void addStart(String key) {
        if (key != null && !key.isEmpty()) {
            this.startKeys.add(key);
        }
    }

    void add(MahoragaStageMessages other) {
        if (other == null || other == this) {
            return;
        }
        other.completionKeys.forEach(this::addCompletion);
        other.progressKeys.forEach(this::addProgress);
        other.startKeys.forEach(this::addStart);
    }

    int startCount() {
        return this.startKeys.size();
    }

    boolean hasProgressMessages() {
        return !this.completionKeys.isEmpty() || !this.progressKeys.isEmpty();
    }
}
