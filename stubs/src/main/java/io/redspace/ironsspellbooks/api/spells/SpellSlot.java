// Stand-in for Iron's SpellSlot (stubs/): one spell and its level in a spell container.
package io.redspace.ironsspellbooks.api.spells;

public final class SpellSlot {
    private final AbstractSpell spell;
    private final int level;
    public SpellSlot(AbstractSpell spell, int level) { this.spell = spell; this.level = level; }
    public AbstractSpell getSpell() { return spell; }
    public int getLevel() { return level; }
}
