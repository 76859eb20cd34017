// Stand-in for NeoForge 21.1 (FML): ModLoader, which finds the mods on the class path by their mods.toml and loads them:
// the @Mod class is constructed with its own mod bus, @EventBusSubscriber classes are registered on the game bus,
// registration is posted so the DeferredRegisters fill, and each mod's en_us lang file is read.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.ModInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static List<String> loadedOptional;

    private ModLoader() {
    }

    /** A loaded mod: its container, the root its files are read from and its class names. */
    public record LoadedMod(ModContainer container, Path root, List<String> classNames) {
    }

    /**
     * Loads every mod described by a META-INF/neoforge.mods.toml on the class path, plus each named
     * optional mod described by a META-INF/<name>.mods.toml. Mods load once per process.
     */
    public static synchronized void load(List<String> optionalMods) {
        if (loadedOptional != null) {
            if (!loadedOptional.equals(optionalMods)) {
                throw new IllegalStateException("Mods are loaded once per process; already loaded with " + loadedOptional);
            }
            return;
        }
        loadedOptional = List.copyOf(optionalMods);
        // Vanilla content first, as the game bootstraps it.
        List.of(Blocks.AIR, Items.AIR, EntityType.ZOMBIE, NeoForgeRegistries.ATTACHMENT_TYPES).forEach(Object::hashCode);
        List<String> descriptors = new ArrayList<>(List.of("META-INF/neoforge.mods.toml"));
        optionalMods.forEach(name -> descriptors.add("META-INF/" + name + ".mods.toml"));
        try {
            for (String descriptor : descriptors) {
                for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(descriptor))) {
                    discover(url, descriptor);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (LoadedMod mod : MODS) {
            for (Class<?> type : annotated(mod, EventBusSubscriber.class)) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // A subscriber whose modid is empty, which is the annotation's default, never
                // matches here and is not registered at all, whereas NeoForge assigns it to the
                // mod whose files contain it.
                if (subscriber.modid().equals(mod.container().getModId())) {
                    (subscriber.bus() == EventBusSubscriber.Bus.GAME ? NeoForge.EVENT_BUS : mod.container().getEventBus()).register(type);
                }
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            for (LoadedMod mod : MODS) {
                mod.container().getEventBus().post(new RegisterEvent((MappedRegistry<?>) registry));
            }
        }
        for (LoadedMod mod : MODS) {
            readLang(mod);
        }
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(id).orElseThrow();
            LOGGER.info("Creative tab {} ({}, icon {}): {}", id, tab.getDisplayName().getString(), tab.getIconItem().getItem(),
                    tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        }
    }

    public static List<LoadedMod> mods() {
        return MODS;
    }

    /** The loaded mods' classes carrying the annotation. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        return MODS.stream().flatMap(mod -> annotated(mod, annotation).stream()).toList();
    }

    private static List<Class<?>> annotated(LoadedMod mod, Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        for (String name : mod.classNames()) {
            try {
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                if (type.isAnnotationPresent(annotation)) {
                    found.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.debug("Skipping {}: {}", name, e.toString());
            }
        }
        return found;
    }

    private static void discover(URL url, String descriptor) throws IOException {
        String text = url.toString();
        Path root = rootOf(URI.create(text.substring(0, text.length() - descriptor.length())));
        UnmodifiableConfig toml;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        List<String> classNames;
        try (Stream<Path> files = Files.walk(root)) {
            classNames = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.')).toList();
        }
        List<Config> entries = toml.get("mods");
        for (Config entry : entries) {
            IModInfo info = new ModInfo(entry.get("modId"), entry.getOrElse("displayName", (String) entry.get("modId")),
                    entry.getOrElse("version", "0"));
            FMLModContainer container = new FMLModContainer(info);
            LoadedMod mod = new LoadedMod(container, root, classNames);
            MODS.add(mod);
            ModList.get().add(container);
            for (Class<?> type : annotated(mod, Mod.class)) {
                if (type.getAnnotation(Mod.class).value().equals(info.getModId())) {
                    construct(type, container);
                }
            }
        }
    }

    /** A directory root as is; the root inside a jar through its zip file system. */
    private static Path rootOf(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) {
            return Path.of(uri);
        }
        try {
            return FileSystems.getFileSystem(uri).getPath("/");
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        }
    }

    /** The constructor's parameters are filled by type: the mod bus and the container. */
    private static void construct(Class<?> type, FMLModContainer container) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> parameter = constructor.getParameterTypes()[i];
                // Any parameter that is not IEventBus gets the container, including a Dist
                // parameter, to which FML would pass the running side.
                args[i] = parameter == IEventBus.class ? container.getEventBus() : container;
            }
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + container.getModId(), e);
        }
    }

    private static void readLang(LoadedMod mod) {
        Path lang = mod.root().resolve("assets/" + mod.container().getModId() + "/lang/en_us.json");
        if (!Files.exists(lang)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
            Language.add(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static final class FMLModContainer extends ModContainer {
        private final IEventBus modBus = BusBuilder.builder().build();

        FMLModContainer(IModInfo info) {
            super(info);
        }

        @Override
        public IEventBus getEventBus() {
            return modBus;
        }
    }
}
