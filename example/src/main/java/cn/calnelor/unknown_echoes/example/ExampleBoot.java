package cn.calnelor.unknown_echoes.example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The example does the host's part, as FML and the game would: it finds the @Mod class and
 * constructs it with a mod bus, registers the mod's @EventBusSubscriber classes (each method on
 * the bus its event belongs to), posts the registration and attribute events, loads the configs
 * and the data, then creates the server with its levels, logs a player in and runs ticks.
 *
 * <p>The mod is loaded once per JVM, as the game does; {@link #boot()} then gives a fresh server
 * each time, so tests and runs start the mod the same way. {@link #joinClient} adds a client that
 * plays one of the server's players: the mod's client side is loaded for it (its client
 * subscribers, key bindings and client config), and each tick then also ticks the client.
 */
public final class ExampleBoot {
    private static final String MOD_PACKAGE = "cn/calnelor/unknown_echoes";
    private static final String EXAMPLE_PACKAGE = "cn.calnelor.unknown_echoes.example";

    private static ExampleBoot loaded;

    public final Dist dist;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final List<Class<?>> subscribers = new ArrayList<>();
    private final List<Class<?>> classes;
    private boolean clientSide;
    public final List<ResourceKey<Level>> dimensions = new ArrayList<>();
    public final RecipeManager recipes = new RecipeManager();
    public final ServerAdvancementManager advancements = new ServerAdvancementManager();
    /** The structures and structure sets the data declares (worldgen/structure, worldgen/structure_set). */
    public final Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
    public final Registry<StructureSet> structureSets = new Registry<>(Registries.STRUCTURE_SET);
    /** The structure sets each dimension file's generator names (its structure_overrides). */
    private final Map<ResourceKey<Level>, List<ResourceLocation>> structureOverrides = new HashMap<>();
    /** The world seed of every server the boot starts. */
    public static final long SEED = 20260101L;
    /** Tag entries that name nothing registered. */
    public final List<String> tagErrors = new ArrayList<>();
    public MinecraftServer server;

    private ExampleBoot(Dist dist) {
        this.dist = dist;
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        this.classes = modClasses();
        Class<?> modClass = this.classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
        this.container = new ModContainer(modClass.getAnnotation(Mod.class).value());
        this.mod = construct(modClass);
        for (Class<?> type : this.classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                registerSubscriber(type);
                this.subscribers.add(type);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.all()) {
            this.modBus.post(new RegisterEvent(registry.key(), registry));
        }
        this.modBus.post(new EntityAttributeCreationEvent());
        this.modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : this.container.getConfigs()) {
            if (config.getType() != ModConfig.Type.CLIENT || dist.isClient()) {
                config.getSpec().load();
            }
        }
        loadData();
        if (dist.isClient()) {
            loadClientSide();
        }
    }

    /**
     * Adds the client side to the loaded mod, as a client's FML does: the client-only subscribers,
     * the key bindings (RegisterKeyMappingsEvent), the items' client extensions, the extra models,
     * the entity and block entity renderers and the players' render layers, the HUD's layers and
     * the client config.
     */
    public synchronized void loadClientSide() {
        if (this.clientSide) {
            return;
        }
        this.clientSide = true;
        for (Class<?> type : this.classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT) && !this.subscribers.contains(type)) {
                registerSubscriber(type);
                this.subscribers.add(type);
            }
        }
        Minecraft minecraft = Minecraft.getInstance();
        this.modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        this.modBus.post(new RegisterClientExtensionsEvent());
        this.modBus.post(new ModelEvent.RegisterAdditional(minecraft.getModelManager()));
        this.modBus.post(new EntityRenderersEvent.RegisterRenderers(minecraft.getEntityRenderDispatcher(),
                minecraft.getBlockEntityRenderDispatcher()));
        this.modBus.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap()));
        this.modBus.post(new RegisterGuiLayersEvent(minecraft.guiLayers()));
        for (ModConfig config : this.container.getConfigs()) {
            if (!config.getSpec().isLoaded()) {
                config.getSpec().load();
            }
        }
    }

    /** Loads the mod once (a server-side run unless a client run loaded it first). */
    public static synchronized ExampleBoot load(Dist dist) {
        if (loaded == null) {
            loaded = new ExampleBoot(dist);
        }
        return loaded;
    }

    /** Loads the mod if needed and starts a new server with the overworld and the mod's dimensions. */
    public static ExampleBoot boot() {
        ExampleBoot boot = load(Dist.DEDICATED_SERVER);
        boot.server = new MinecraftServer(boot.recipes, boot.advancements, RegistryAccess.of(boot.structures, boot.structureSets), SEED);
        boot.server.createLevel(Level.OVERWORLD, boot.generator(Level.OVERWORLD));
        for (ResourceKey<Level> dimension : boot.dimensions) {
            boot.server.createLevel(dimension, boot.generator(dimension));
        }
        return boot;
    }

    /**
     * The generator of a dimension: a dimension file's generator places the structure sets its
     * structure_overrides name. The overworld's real generator places structures by biome, which
     * the stand-in has not; it places the sets that no dimension file claims.
     */
    private ChunkGenerator generator(ResourceKey<Level> dimension) {
        List<Holder<StructureSet>> sets = new ArrayList<>();
        this.structureSets.holders().forEach(holder -> {
            ResourceLocation id = holder.key().location();
            boolean claimed = this.structureOverrides.values().stream().anyMatch(ids -> ids.contains(id));
            List<ResourceLocation> own = this.structureOverrides.get(dimension);
            if (own != null ? own.contains(id) : dimension.equals(Level.OVERWORLD) && !claimed) {
                sets.add(holder);
            }
        });
        return new ChunkGenerator(sets);
    }

    public ServerLevel overworld() {
        return this.server.overworld();
    }

    /** Logs a player in at the overworld's spawn. */
    public ServerPlayer login(String name) {
        return this.server.login(name, overworld(), 0.5D, 64.0D, 0.5D);
    }

    /**
     * Joins the client to this server as the player (loading the mod's client side first). The
     * client then receives, in order, what the server already sent the player since it logged in.
     */
    @SuppressWarnings("unchecked")
    public Minecraft joinClient(ServerPlayer player) {
        loadClientSide();
        Minecraft client = Minecraft.getInstance();
        client.joinServer(player);
        for (CustomPacketPayload payload : player.receivedPayloads) {
            ((IPayloadHandler<CustomPacketPayload>) PayloadRegistrar.get(payload.type().id()).handler())
                    .handle(payload, () -> client.player);
        }
        return client;
    }

    /** Runs server ticks; a client joined to this server ticks after each one. */
    public void tick(int ticks) {
        Minecraft client = Minecraft.getInstance();
        for (int i = 0; i < ticks; i++) {
            this.server.tickServer();
            if (client.connectedPlayer() != null && client.connectedPlayer().server == this.server) {
                client.tick();
            }
        }
    }

    private Object construct(Class<?> modClass) {
        try {
            Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            return constructor.newInstance(this.modBus, this.container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e);
        }
    }

    /**
     * Adds each static @SubscribeEvent method to the bus its event belongs to: mod-bus events to
     * the mod bus, the rest to the game bus, whatever bus the annotation names.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSubscriber(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? this.modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class) eventType, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Subscriber " + method + " failed", e.getCause() != null ? e.getCause() : e);
                }
            });
        }
    }

    /**
     * Reads the mod's data: the recipes, the advancements, the tags of the built-in registries,
     * and each dimension file declares a level of the server.
     */
    private void loadData() {
        this.recipes.loadFromClasspath();
        Map<TagKey<?>, List<String>> tagFiles = new LinkedHashMap<>();
        for (Path root : dataRoots()) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.toList()) {
                    readTags(namespace, tagFiles);
                    Path advancementFolder = namespace.resolve("advancement");
                    if (Files.isDirectory(advancementFolder)) {
                        try (Stream<Path> files = Files.walk(advancementFolder)) {
                            for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                                String name = advancementFolder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                                this.advancements.load(ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                                        name.substring(0, name.length() - 5)), JsonParser.parseString(Files.readString(file)));
                            }
                        }
                    }
                    loadStructures(namespace);
                    Path dimensionFolder = namespace.resolve("dimension");
                    if (!Files.isDirectory(dimensionFolder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.list(dimensionFolder)) {
                        for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                            String name = file.getFileName().toString();
                            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(
                                    namespace.getFileName().toString(), name.substring(0, name.length() - 5)));
                            this.dimensions.add(dimension);
                            // Settings may be named by id instead of given inline; only inline ones name structures.
                            if (JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("generator")
                                    .get("settings") instanceof JsonObject settings && settings.has("structure_overrides")) {
                                List<ResourceLocation> ids = new ArrayList<>();
                                settings.getAsJsonArray("structure_overrides").forEach(id -> ids.add(ResourceLocation.parse(id.getAsString())));
                                this.structureOverrides.put(dimension, ids);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (TagKey<?> tag : tagFiles.keySet()) {
            bindTag(tag, tagFiles);
        }
    }

    /** Collects each tags/<registry>/<name>.json of a namespace with the entries it lists. */
    private static void readTags(Path namespace, Map<TagKey<?>, List<String>> tagFiles) throws IOException {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            Path folder = namespace.resolve("tags").resolve(registry.key().location().getPath());
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                    String name = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    TagKey<?> tag = TagKey.create(registry.key(), ResourceLocation.fromNamespaceAndPath(
                            namespace.getFileName().toString(), name.substring(0, name.length() - 5)));
                    List<String> entries = tagFiles.computeIfAbsent(tag, key -> new ArrayList<>());
                    JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")
                            .forEach(value -> entries.add(value.getAsString()));
                }
            }
        }
    }

    /** Binds a tag to the holders of its entries; "#ns:name" takes in the entries of another tag of the registry. */
    private void bindTag(TagKey<?> tag, Map<TagKey<?>, List<String>> tagFiles) {
        Registry<?> registry = BuiltInRegistries.byKey(tag.registry());
        for (ResourceLocation id : tagEntries(tag, tagFiles, new HashSet<>())) {
            registry.holders().filter(holder -> holder.key().location().equals(id)).findFirst().ifPresentOrElse(
                    holder -> bind(holder, tag), () -> this.tagErrors.add(tag.location() + " names no entry " + id));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void bind(Holder.Reference<T> holder, TagKey<?> tag) {
        holder.bindTag((TagKey<T>) tag);
    }

    private static Set<ResourceLocation> tagEntries(TagKey<?> tag, Map<TagKey<?>, List<String>> tagFiles, Set<TagKey<?>> seen) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        if (!seen.add(tag)) {
            return ids;
        }
        for (String entry : tagFiles.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                ids.addAll(tagEntries(TagKey.create(tag.registry(), ResourceLocation.parse(entry.substring(1))), tagFiles, seen));
            } else {
                ids.add(ResourceLocation.parse(entry));
            }
        }
        return ids;
    }

    /**
     * Reads a namespace's structures, each through the codec of the structure type its "type"
     * names, then its structure sets (structures by weight and a random_spread placement).
     */
    private void loadStructures(Path namespace) throws IOException {
        for (Path file : jsonFiles(namespace.resolve("worldgen/structure"))) {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (type == null) {
                throw new IllegalStateException("Unknown structure type in " + file + ": " + json.get("type"));
            }
            Structure structure = type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            Registry.register(this.structures, dataId(namespace, file), structure);
        }
        for (Path file : jsonFiles(namespace.resolve("worldgen/structure_set"))) {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("structures")) {
                JsonObject entry = element.getAsJsonObject();
                ResourceLocation structureId = ResourceLocation.parse(entry.get("structure").getAsString());
                Holder<Structure> structure = this.structures.getHolder(ResourceKey.create(Registries.STRUCTURE, structureId))
                        .orElseThrow(() -> new IllegalStateException("Unknown structure " + structureId + " in " + file));
                entries.add(new StructureSet.StructureSelectionEntry(structure, entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            JsonObject placement = json.getAsJsonObject("placement");
            if (!"minecraft:random_spread".equals(placement.get("type").getAsString())) {
                throw new IllegalStateException("The stand-in places random_spread sets only: " + file);
            }
            Registry.register(this.structureSets, dataId(namespace, file), new StructureSet(entries, new RandomSpreadStructurePlacement(
                    placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
        }
    }

    private static List<Path> jsonFiles(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(path -> path.toString().endsWith(".json")).sorted().toList();
        }
    }

    private static ResourceLocation dataId(Path namespace, Path file) {
        String name = file.getFileName().toString();
        return ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), name.substring(0, name.length() - 5));
    }

    /** The data folders on the class path (src/main/resources/data once built). */
    public static List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = ExampleBoot.class.getClassLoader().getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    roots.add(Path.of(url.toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Every class of the mod on the class path, as FML scans a mod file; the example is not the mod. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> urls = ExampleBoot.class.getClassLoader().getResources(MOD_PACKAGE);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path base = Path.of(url.toURI()).getParent().getParent().getParent();
                try (Stream<Path> files = Files.walk(Path.of(url.toURI()))) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                        String name = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                        name = name.substring(0, name.length() - ".class".length());
                        if (!name.startsWith(EXAMPLE_PACKAGE)) {
                            classes.add(Class.forName(name, false, ExampleBoot.class.getClassLoader()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return classes;
    }

    /** Starts the mod as the game would, logs a player in, runs ticks and prints what loaded. */
    public static void main(String[] args) {
        ExampleBoot boot = boot();
        ServerPlayer player = boot.login("Example");
        boot.tick(100);
        System.out.println("Mod constructed: " + boot.mod.getClass().getName() + " (" + boot.container.getModId() + ")");
        System.out.println("Items: " + count(BuiltInRegistries.ITEM, boot));
        System.out.println("Blocks: " + count(BuiltInRegistries.BLOCK, boot));
        System.out.println("Entity types: " + count(BuiltInRegistries.ENTITY_TYPE, boot));
        System.out.println("Sounds: " + count(BuiltInRegistries.SOUND_EVENT, boot));
        System.out.println("Data components: " + count(BuiltInRegistries.DATA_COMPONENT_TYPE, boot));
        System.out.println("Recipe serializers: " + count(BuiltInRegistries.RECIPE_SERIALIZER, boot));
        System.out.println("Payloads: " + PayloadRegistrar.registered().size());
        System.out.println("Recipes: " + boot.recipes.getRecipeIds().count()
                + (boot.recipes.getErrors().isEmpty() ? "" : ", failed: " + boot.recipes.getErrors()));
        System.out.println("Advancements: " + boot.advancements.getAllAdvancements().size());
        System.out.println("Tag errors: " + boot.tagErrors);
        System.out.println("Configs loaded: " + boot.container.getConfigs().stream()
                .filter(config -> config.getSpec().isLoaded()).map(config -> config.getType().name()).toList());
        System.out.println("Subscribers: " + boot.subscribers.size() + " " + boot.subscribers.stream().map(Class::getSimpleName).toList());
        System.out.println("Levels: " + (boot.dimensions.size() + 1));
        System.out.println("Structures: " + boot.structures.keySet() + " in " + boot.structureSets.size() + " structure sets");
        System.out.println("Player " + player.getScoreboardName() + " joined; overworld game time " + boot.overworld().getGameTime()
                + " after " + boot.server.getTickCount() + " server ticks");
        boot.server.stopServer();
    }

    private static long count(Registry<?> registry, ExampleBoot boot) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(boot.container.getModId())).count();
    }
}
