// Stand-in for Minecraft's StreamCodec (stubs/): an encoder and decoder pair, with the factories this mod uses.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;
import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }
    static <B, V> StreamCodec<B, V> unit(V expected) {
        return of((buffer, value) -> { if (!value.equals(expected)) throw new IllegalStateException("Can't encode '" + value + "', expected '" + expected + "'"); }, buffer -> expected);
    }
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                          StreamCodec<? super B, T3> c3, Function<C, T3> g3, Function3<T1, T2, T3, C> factory) {
        return of((buffer, value) -> { c1.encode(buffer, g1.apply(value)); c2.encode(buffer, g2.apply(value)); c3.encode(buffer, g3.apply(value)); },
                buffer -> factory.apply(c1.decode(buffer), c2.decode(buffer), c3.decode(buffer)));
    }
}
