// Stand-in for DataFixerUpper's Codec: turns a value into an NBT tag and back.
package com.mojang.serialization;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    /**
     * Any tag but IntTag silently decodes to 0; DataFixerUpper never substitutes 0.
     */
    Codec<Integer> INT = of(IntTag::valueOf, tag -> tag instanceof IntTag value ? value.getAsInt() : 0);

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(java.util.function.Function<A, Tag> encoder, java.util.function.Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }
}
