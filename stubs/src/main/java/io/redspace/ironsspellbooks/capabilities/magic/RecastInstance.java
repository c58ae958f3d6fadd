// Stand-in for Iron's RecastInstance (stubs/): a recastable spell in progress.
package io.redspace.ironsspellbooks.capabilities.magic;

public class RecastInstance {
    private final String spellId;
    public RecastInstance(String spellId) { this.spellId = spellId; }
    public String getSpellId() { return spellId; }
}
