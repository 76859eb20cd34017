// Stand-in for Minecraft 1.21.1: GameTest, marks a static method(GameTestHelper) the GameTest server runs.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    String batch() default "defaultBatch";

    long setupTicks() default 0L;

    int timeoutTicks() default 100;
}
