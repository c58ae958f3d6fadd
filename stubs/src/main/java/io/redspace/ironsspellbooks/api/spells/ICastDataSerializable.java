// Stand-in for Iron's ICastDataSerializable (stubs/): cast data a recast carries; the stand-in never sends it.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastDataSerializable {}
