// Stand-in for Iron's CastSource (stubs/): where a cast came from.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource { SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE }
