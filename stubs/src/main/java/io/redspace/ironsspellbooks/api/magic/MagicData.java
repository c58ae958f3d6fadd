// Stand-in for Iron's MagicData (stubs/): a caster's magic state, passed through casts; the stand-in keeps none.
package io.redspace.ironsspellbooks.api.magic;

public class MagicData {}
