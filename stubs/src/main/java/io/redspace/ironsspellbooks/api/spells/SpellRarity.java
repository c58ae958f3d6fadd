// Stand-in for Iron's SpellRarity (stubs/). MYTHIC and ANCIENT stand in for the two rarities Forbidden Tiers adds to this enum.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity { COMMON, UNCOMMON, RARE, EPIC, LEGENDARY, MYTHIC, ANCIENT }
