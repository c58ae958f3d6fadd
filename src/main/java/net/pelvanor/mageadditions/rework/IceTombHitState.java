/*
 * Declares getters for remaining and maximum hit counts, and a hit-budget setter.
 */
package net.pelvanor.mageadditions.rework;

public interface IceTombHitState {
    int mageadditions$getHitsRemaining();

    int mageadditions$getMaxHits();

    void mageadditions$setHitBudget(int hits);
}
