// Stand-in for Minecraft 1.21.1: the server's start. Loads the mods, starts a DedicatedServer on the world folder,
// logs one player in and reads commands from standard input, one a line, until /stop or the end of input.
//   java ... net.minecraft.server.Main [--world DIR] [--seed N] [--player NAME] [--level-type ID] [--powergrid]
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.dedicated.DedicatedServer;
import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of("world");
        Long seed = null;
        String player = "Player";
        String levelType = null;
        List<String> optionalMods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--player" -> player = args[++i];
                case "--level-type" -> levelType = args[++i];
                case "--powergrid" -> optionalMods.add("powergrid");
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ModLoader.load(optionalMods);
        DedicatedServer server = new DedicatedServer(world, seed, levelType, player, System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!server.handleConsoleInput(line)) {
                return;
            }
        }
        server.stop();
    }
}
