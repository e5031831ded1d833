package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Minecraft's RecipeManager, not the class: the loaded recipes by id. It reads every
 * data/&lt;namespace&gt;/recipe/&lt;path&gt;.json (the id is namespace:path) from a resources
 * directory or from the classpath, decoding each with the codec of the serializer its "type"
 * names. A file that fails to parse or decode is skipped, logged and kept in getErrors().
 */
public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final String RECIPE_DIRECTORY = "recipe";

    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecipeManager() {
        // The host's serializers must be registered before recipe files name them.
        RecipeSerializer.bootstrap();
    }

    /**
     * Loads the recipes under resourcesRoot/data (for example src/main/resources).
     *
     * @return the number of recipes loaded
     */
    public int loadDirectory(Path resourcesRoot) {
        Path data = resourcesRoot.resolve("data");
        if (!Files.isDirectory(data)) {
            return 0;
        }
        int loaded = 0;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                ResourceLocation id = recipeId(data, file);
                if (id != null && loadFile(id, file)) {
                    loaded++;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to list recipes under " + data, e);
        }
        return loaded;
    }

    /**
     * Loads the recipes under every "data" directory on the classpath (directories and jars).
     *
     * @return the number of recipes loaded
     */
    public int loadFromClasspath(ClassLoader classLoader) {
        int loaded = 0;
        try {
            Enumeration<URL> roots = classLoader.getResources("data");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    loaded += loadFromJar(uri);
                } else {
                    loaded += loadDirectory(Path.of(uri).getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to find recipes on the classpath", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return loaded;
    }

    public int loadFromClasspath() {
        return loadFromClasspath(RecipeManager.class.getClassLoader());
    }

    private int loadFromJar(URI dataUri) throws IOException {
        FileSystem fileSystem;
        boolean opened = false;
        try {
            fileSystem = FileSystems.newFileSystem(dataUri, Map.of());
            opened = true;
        } catch (FileSystemAlreadyExistsException e) {
            fileSystem = FileSystems.getFileSystem(dataUri);
        }
        try {
            return loadDirectory(fileSystem.provider().getPath(dataUri).getParent());
        } finally {
            if (opened) {
                fileSystem.close();
            }
        }
    }

    /** The id of data/ns/recipe/path.json, or null for a file that is not a recipe. */
    @Nullable
    private static ResourceLocation recipeId(Path data, Path file) {
        Path relative = data.relativize(file);
        String name = relative.getFileName().toString();
        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals(RECIPE_DIRECTORY) || !name.endsWith(".json")) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        for (int i = 2; i < relative.getNameCount(); i++) {
            if (i > 2) {
                path.append('/');
            }
            path.append(relative.getName(i));
        }
        path.setLength(path.length() - ".json".length());
        try {
            return ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), path.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private boolean loadFile(ResourceLocation id, Path file) {
        JsonElement json;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader);
        } catch (IOException | JsonParseException e) {
            recordError(id, "Invalid JSON: " + e.getMessage());
            return false;
        }
        return load(id, json).isSuccess();
    }

    /** Decodes one recipe and, when it decodes, adds it under the id (replacing an older one). */
    public DataResult<RecipeHolder<?>> load(ResourceLocation id, JsonElement json) {
        DataResult<RecipeHolder<?>> result = Recipe.CODEC.parse(JsonOps.INSTANCE, json)
                .<RecipeHolder<?>>map(recipe -> new RecipeHolder<>(id, recipe));
        result.ifSuccess(this::add).ifError(error -> recordError(id, error.message()));
        return result;
    }

    private void recordError(ResourceLocation id, String message) {
        LOGGER.error("Parsing error loading recipe {}: {}", id, message);
        this.errors.add(id + ": " + message);
    }

    public void add(RecipeHolder<?> holder) {
        this.byId.put(holder.id(), holder);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    public Stream<ResourceLocation> getRecipeIds() {
        return this.byId.keySet().stream();
    }

    /** The recipes of a type, in load order. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> recipes = new ArrayList<>();
        for (RecipeHolder<?> holder : this.byId.values()) {
            if (holder.value().getType() == type) {
                recipes.add((RecipeHolder<T>) holder);
            }
        }
        return recipes;
    }

    /** The first recipe of the type (in load order) that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    /** The first crafting recipe that matches the grid. */
    public Optional<RecipeHolder<CraftingRecipe>> getRecipeFor(CraftingInput input, Level level) {
        return getRecipeFor(RecipeType.CRAFTING, input, level);
    }

    /** The messages of the files that failed to load, as "id: message". */
    public List<String> getErrors() {
        return Collections.unmodifiableList(this.errors);
    }
}
