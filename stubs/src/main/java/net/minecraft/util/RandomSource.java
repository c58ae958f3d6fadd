// Stand-in for Minecraft's RandomSource (stubs/): a seeded java.util.Random behind the game's interface.
package net.minecraft.util;

import java.util.Random;

/**
 * Three methods only; Minecraft's version adds nextFloat and fork.
 */
public interface RandomSource {
    void setSeed(long seed);
    int nextInt(int bound);
    double nextDouble();
    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { random.setSeed(s); }
            public int nextInt(int bound) { return random.nextInt(bound); }
            public double nextDouble() { return random.nextDouble(); }
        };
    }
}
