// Stand-in for Minecraft 1.21.1: GameTestServer. Loads the mods as the server does, then runs every @GameTest method
// of the @GameTestHolder classes, each on its own area of a flat test level (the template "infrastructure_empty" is
// that area: empty air on flat ground), ticking up to its timeout; prints each result and "N passed, N failed",
// exiting non-zero on any failure.
//   java ... net.minecraft.gametest.framework.GameTestServer [--powergrid]
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

public class GameTestServer extends MinecraftServer {
    private static final String TEMPLATE = "infrastructure_empty";
    private static final int AREA_SPACING = 256;

    public GameTestServer() {
        super(null, 0L, FLAT, System.out::println);
    }

    @Override
    protected boolean keepsChunksLoadedOnlyNearPlayers() {
        return false;
    }

    public static void main(String[] args) {
        ModLoader.load(List.of(args).contains("--powergrid") ? List.of("powergrid") : List.of());
        GameTestServer server = new GameTestServer();
        int failed = server.runTests(tests());
        System.exit(failed == 0 ? 0 : 1);
    }

    /** Every @GameTest method of the loaded mods' holder classes, by class and name. */
    public static List<Method> tests() {
        List<Method> tests = new ArrayList<>();
        for (Class<?> holder : ModLoader.annotated(GameTestHolder.class)) {
            for (Method method : holder.getDeclaredMethods()) {
                if (method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers())) {
                    tests.add(method);
                }
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getSimpleName()).thenComparing(Method::getName));
        return tests;
    }

    /** Runs the tests side by side; returns how many failed. */
    public int runTests(List<Method> methods) {
        List<Run> runs = new ArrayList<>();
        for (int i = 0; i < methods.size(); i++) {
            int x = (i % 8) * AREA_SPACING;
            int z = (i / 8) * AREA_SPACING;
            BlockPos origin = new BlockPos(x, overworld().getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            for (int cx = (x >> 4) - 1; cx <= (x >> 4) + 5; cx++) {
                for (int cz = (z >> 4) - 1; cz <= (z >> 4) + 5; cz++) {
                    overworld().getChunkSource().load(cx, cz);
                }
            }
            runs.add(new Run(methods.get(i), new GameTestHelper(overworld(), origin)));
        }
        // All tests start together whatever their batch() is, while the game runs each batch only
        // after the one before it finishes.
        long maxTicks = runs.stream().mapToLong(run -> run.setup() + run.test().timeoutTicks() + 1).max().orElse(0);
        for (long tick = 0; tick <= maxTicks && runs.stream().anyMatch(run -> run.result == null); tick++) {
            for (Run run : runs) {
                if (run.result == null && tick == run.setup()) {
                    run.start();
                }
            }
            tick();
            for (Run run : runs) {
                if (run.result == null && tick >= run.setup()) {
                    run.tick();
                }
            }
        }
        stop();
        int failed = 0;
        for (Run run : runs) {
            boolean passed = "".equals(run.result);
            failed += passed ? 0 : 1;
            send(passed ? "PASS" : "FAIL", Component.literal(run.name() + (passed ? "" : ": " + run.result)));
        }
        System.out.println((runs.size() - failed) + " passed, " + failed + " failed");
        return failed;
    }

    private static final class Run {
        private final Method method;
        private final GameTestHelper helper;
        /** Null while running, "" once passed, else why it failed. */
        private String result;

        Run(Method method, GameTestHelper helper) {
            this.method = method;
            this.helper = helper;
        }

        GameTest test() {
            return method.getAnnotation(GameTest.class);
        }

        long setup() {
            return test().setupTicks();
        }

        String name() {
            return method.getDeclaringClass().getSimpleName() + "." + method.getName();
        }

        void start() {
            // Only this one template exists here, so every other name, including the empty
            // default, fails the test; the game loads structure templates by name and derives one
            // from the class and method when the name is empty.
            if (!test().template().equals(TEMPLATE)) {
                result = "Missing template " + test().template();
                return;
            }
            guard(() -> {
                try {
                    method.invoke(null, helper);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
                }
            });
        }

        void tick() {
            guard(helper::tick);
            if (result == null && helper.tickCount() >= test().timeoutTicks()) {
                result = "Timed out after " + test().timeoutTicks() + " ticks";
            }
        }

        private void guard(Runnable step) {
            try {
                step.run();
                if (helper.hasSucceeded()) {
                    result = "";
                }
            } catch (RuntimeException e) {
                result = e instanceof GameTestAssertException ? e.getMessage() : e.toString();
            }
        }
    }
}
