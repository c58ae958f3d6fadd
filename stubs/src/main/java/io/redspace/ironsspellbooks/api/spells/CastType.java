// Stand-in for Iron's CastType (stubs/).
package io.redspace.ironsspellbooks.api.spells;

public enum CastType { NONE, INSTANT, LONG, CONTINUOUS }
