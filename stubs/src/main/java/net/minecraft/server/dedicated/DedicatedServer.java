// Stand-in for Minecraft 1.21.1: DedicatedServer, the server with a console. Each typed line runs as the logged-in
// player: the host's own plain versions of vanilla commands are handled here, anything else goes to the command
// dispatcher the mods registered into.
package net.minecraft.server.dedicated;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class DedicatedServer extends MinecraftServer {
    private final ServerPlayer player;

    public DedicatedServer(Path worldFolder, Long seed, String levelType, String playerName, Consumer<String> output) {
        super(worldFolder, seed, levelType, output);
        this.player = login(playerName);
        runPendingTasks();
    }

    public ServerPlayer player() {
        return player;
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean handleConsoleInput(String line) {
        String command = line.strip().startsWith("/") ? line.strip().substring(1) : line.strip();
        if (command.isEmpty()) {
            return true;
        }
        String[] args = command.split("\\s+");
        try {
            switch (args[0]) {
                case "stop" -> {
                    stop();
                    return false;
                }
                case "give" -> give(args);
                case "use" -> use();
                case "tp" -> player.teleportTo(player.serverLevel(), coordinate(args[1], player.getX()),
                        coordinate(args[2], player.getY()), coordinate(args[3], player.getZ()), player.getYRot(), player.getXRot());
                case "setblock" -> setBlock(args);
                case "summon" -> summon(args);
                case "data" -> dataGetBlock(args);
                case "time" -> setTime(args);
                case "tick" -> {
                    // args[1] is never read and all the ticks run at once inside this call;
                    // vanilla /tick step only works while the game is frozen and steps over later
                    // real ticks.
                    int steps = Integer.parseInt(args[2]);
                    for (int i = 0; i < steps; i++) {
                        tick();
                    }
                    feedback("Stepped " + steps + " ticks (game time " + overworld().getGameTime() + ")");
                }
                case "op", "deop" -> {
                    // With no name this acts on the logged-in player; vanilla /op and /deop
                    // require a target.
                    String name = args.length > 1 ? args[1] : player.getGameProfile().getName();
                    setOperator(name, args[0].equals("op"));
                    feedback(args[0].equals("op") ? "Made " + name + " a server operator" : "Made " + name + " no longer a server operator");
                }
                case "gamemode" -> {
                    player.setGameMode(GameType.valueOf(args[1].toUpperCase(Locale.ROOT)));
                    feedback("Set own game mode to " + player.gameMode().getName());
                }
                case "console" -> getCommands().performPrefixedCommand(createConsoleSourceStack(), command.substring("console".length()).strip());
                default -> getCommands().performPrefixedCommand(createCommandSourceStack(player), command);
            }
        } catch (RuntimeException e) {
            send("chat", Component.literal("Could not run /" + command + ": " + e).withStyle(net.minecraft.ChatFormatting.RED));
        }
        runPendingTasks();
        return true;
    }

    private void feedback(String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    /** "~" is the player's own coordinate, "~n" relative to it. */
    private static double coordinate(String text, double own) {
        return text.startsWith("~") ? own + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0.0D) : Double.parseDouble(text);
    }

    private BlockPos blockPos(String[] args, int from) {
        return BlockPos.containing(new net.minecraft.world.phys.Vec3(coordinate(args[from], player.getX()),
                coordinate(args[from + 1], player.getY()), coordinate(args[from + 2], player.getZ())));
    }

    /**
     * Takes the item first with no target; vanilla /give needs a target before the item and does
     * not change the selected hotbar slot as this does.
     */
    private void give(String[] args) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(args[1]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + args[1]));
        ItemStack stack = new ItemStack(item, args.length > 2 ? Integer.parseInt(args[2]) : 1);
        Component name = stack.getHoverName();
        int count = stack.getCount();
        player.getInventory().add(stack);
        int slot = player.getInventory().findSlotMatchingItem(new ItemStack(item, 1));
        if (slot >= 0 && slot < 9) {
            player.getInventory().selected = slot;
        }
        feedback("Gave " + count + " [" + name.getString() + "] to " + player.getGameProfile().getName());
    }

    /** A right click with the item in the main hand; food and drink are eaten or drunk at once. */
    private void use() {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            feedback("Nothing in hand");
            return;
        }
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            feedback("[" + stack.getHoverName().getString() + "] is cooling down");
            return;
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.serverLevel(), player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        if (player.isUsingItem()) {
            ItemStack used = player.getUseItem();
            String verb = used.getItem().getUseAnimation(used) == UseAnim.DRINK ? "Drank" : "Ate";
            Component name = used.getHoverName();
            player.setItemInHand(player.getUsedItemHand(), used.getItem().finishUsingItem(used, player.serverLevel(), player));
            player.stopUsingItem();
            feedback(verb + " [" + name.getString() + "]: food " + player.getFoodData().getFoodLevel() + "/20");
        } else if (!result.getResult().consumesAction()) {
            feedback("Nothing happens");
        }
    }

    private void setBlock(String[] args) {
        BlockPos pos = blockPos(args, 1);
        String spec = args[4];
        int bracket = spec.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(bracket < 0 ? spec : spec.substring(0, bracket)))
                .orElseThrow(() -> new IllegalArgumentException("Unknown block " + spec));
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                state = withValue(state, state.getProperties().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Unknown property " + kv[0])), kv[1]);
            }
        }
        player.serverLevel().setBlock(pos, state, Block.UPDATE_ALL);
        feedback("Changed the block at " + pos.toShortString());
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value)
                .orElseThrow(() -> new IllegalArgumentException("Bad value " + value + " for " + property)));
    }

    private void summon(String[] args) {
        EntityType<?> type = EntityType.byString(args[1]).orElseThrow(() -> new IllegalArgumentException("Unknown entity " + args[1]));
        ServerLevel level = player.serverLevel();
        Entity entity = type.create(level);
        // Coordinates are required here; vanilla /summon falls back to the executor's position
        // when they are left out.
        entity.moveTo(coordinate(args[2], player.getX()), coordinate(args[3], player.getY()), coordinate(args[4], player.getZ()), 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), MobSpawnType.COMMAND, null);
        }
        level.addFreshEntity(entity);
        feedback("Summoned new " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " " + entity.getUUID());
    }

    private void dataGetBlock(String[] args) {
        if (args.length < 6 || !Arrays.asList(args).subList(1, 3).equals(java.util.List.of("get", "block"))) {
            throw new IllegalArgumentException("usage: /data get block <x> <y> <z>");
        }
        BlockPos pos = blockPos(args, 3);
        ServerLevel level = player.serverLevel();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        feedback(pos.toShortString() + ": " + level.getBlockState(pos)
                + (blockEntity == null ? "" : " " + blockEntity.saveWithFullMetadata(registryAccess())));
    }

    private void setTime(String[] args) {
        // args[1] is never read, so /time add n sets the time to n instead of adding n as vanilla
        // does.
        long time = switch (args[2]) {
            case "day" -> 1000L;
            case "noon" -> 6000L;
            case "night" -> 13000L;
            case "midnight" -> 18000L;
            default -> Long.parseLong(args[2]);
        };
        overworld().setDayTime(time);
        feedback("Set the time to " + time);
    }
}
