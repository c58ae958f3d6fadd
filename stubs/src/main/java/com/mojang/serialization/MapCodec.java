// Stand-in for DataFixerUpper's MapCodec (stubs/): only named as a block's codec type here.
package com.mojang.serialization;

public abstract class MapCodec<A> {}
