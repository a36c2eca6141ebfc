// Stand-in for DataFixerUpper's MapCodec: keeps the factory that rebuilds a value from its properties.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Unlike the real MapCodec, this record encodes and decodes nothing.
 */
public record MapCodec<A>(Function<?, A> factory) {
}
