/*
 * Manages a memory-matching puzzle. configure takes an even set of up to eight nearby tile
 * positions and a seed, and gives each tile a pair id by a seeded shuffle. FoldpageTileBlock
 * forwards clicks to flip, which shows the clicked tile's pair colour, remembers the first tile of
 * an attempt and, on the second, lights both if their ids match or else only signals a mismatch.
 * When every tile is lit the core settles into its ACTIVE state, after which flips are ignored.
 * Tile positions and pair ids are saved and checked again on load; the pending first flip is not
 * saved.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * 折页配对核心。最多 8 个（偶数个）折页瓦片按种子被确定性打乱成
 * 同色配对；配错只会提示并重新翻页，不会造成不可逆结果。
 */
public class FoldpagePairCoreBlockEntity extends BlockEntity {
    /**
     * Tiles may sit at most 10 blocks from the core on each horizontal axis and 4 vertically,
     * which matches the box the tile block searches to find its core.
     */
    private static final int MAX_TILE_HORIZONTAL_OFFSET = 10;
    private static final int MAX_TILES = 8;
    private static final int MAX_TILE_VERTICAL_OFFSET = 4;
    /**
     * Four colours cover the four pairs that eight tiles allow.
     */
    private static final Vector3f[] PAIR_COLORS = {
            new Vector3f(0.30F, 0.90F, 0.90F),
            new Vector3f(0.95F, 0.80F, 0.30F),
            new Vector3f(0.85F, 0.40F, 0.90F),
            new Vector3f(0.55F, 0.90F, 0.40F)
    };

    private final List<BlockPos> tiles = new ArrayList<>();
    private int[] pairIds = new int[0];
    /**
     * Index into tiles of the unmatched first flip of the current attempt, or -1 if none.
     */
    private int firstFlip = -1;

    public FoldpagePairCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FOLDPAGE_PAIR_CORE.get(), pos, state);
    }

    public void configure(List<BlockPos> tilePositions, long seed) {
        // An invalid layout is ignored entirely, leaving any earlier configuration in place.
        if (!areValidTilePositions(tilePositions)) {
            return;
        }
        tiles.clear();
        tilePositions.forEach(pos -> tiles.add(pos.immutable()));
        pairIds = new int[tilePositions.size()];
        for (int i = 0; i < pairIds.length; i++) {
            // Gives each id to exactly two neighbouring slots, e.g. six tiles yield 0,0,1,1,2,2.
            pairIds[i] = i / 2;
        }
        RandomSource random = RandomSource.create(seed);
        // Fisher–Yates shuffle from a seeded source, so the same seed and tile count always
        // produce the same pairing.
        for (int i = pairIds.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int value = pairIds[i];
            pairIds[i] = pairIds[j];
            pairIds[j] = value;
        }
        firstFlip = -1;
        setChanged();
    }

    boolean ownsTile(BlockPos tilePos) {
        return tiles.contains(tilePos);
    }

    public void flip(BlockPos tilePos, ServerPlayer player) {
        Level level = this.level;
        // ACTIVE on the core means the puzzle is already solved, so no further flips are taken.
        if (level == null || level.isClientSide || getBlockState().getValue(PuzzleCoreBlock.ACTIVE)) {
            return;
        }

        int index = tiles.indexOf(tilePos);
        // Also rejects every tile when pairIds was emptied by a failed load.
        if (index < 0 || index >= pairIds.length) {
            return;
        }
        BlockState tileState = level.getBlockState(tilePos);
        if (!tileState.is(ModBlocks.FOLDPAGE_TILE.get())) {
            return;
        }
        if (tileState.getValue(FoldpageTileBlock.LIT)) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.unknown_echoes.foldpage.archived"), true);
            }
            return;
        }
        // The pair colour is shown on every flip, including the first of an attempt.
        reveal(level, tilePos, pairIds[index]);

        // Clicking the same tile twice keeps it as the first flip instead of pairing it with
        // itself.
        if (firstFlip < 0 || firstFlip == index) {
            firstFlip = index;
            return;
        }

        int firstIndex = firstFlip;
        // Cleared before the checks so a mismatch ends the attempt and the next flip starts a new
        // one.
        firstFlip = -1;
        BlockPos firstTilePos = tiles.get(firstIndex);
        // If the first tile can no longer be checked (unloaded, removed or already lit), the
        // current tile becomes the new first flip.
        if (!level.hasChunkAt(firstTilePos)) {
            firstFlip = index;
            return;
        }
        BlockState firstTileState = level.getBlockState(firstTilePos);
        if (!firstTileState.is(ModBlocks.FOLDPAGE_TILE.get()) || firstTileState.getValue(FoldpageTileBlock.LIT)) {
            firstFlip = index;
            return;
        }
        if (pairIds[firstIndex] == pairIds[index]) {
            lightTile(level, firstTilePos);
            lightTile(level, tilePos);
            level.playSound(null, tilePos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.2F, 1.4F);
            // Solving is checked only after a match, since that is the only step that lights
            // tiles.
            if (allTilesLit(level)) {
                solve(level);
            }
            return;
        }

        // A mismatch changes no block state; the player simply tries again.
        level.playSound(null, tilePos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.9F, 0.6F);
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.foldpage.mismatch"), true);
        }
    }

    /** 统计已点亮的配对数（只计已加载区块中的瓦片）。 */
    public int matchedPairs() {
        Level level = this.level;
        if (level == null) {
            return 0;
        }

        int lit = 0;
        for (BlockPos tile : tiles) {
            if (!level.hasChunkAt(tile)) {
                continue;
            }
            BlockState state = level.getBlockState(tile);
            if (state.is(ModBlocks.FOLDPAGE_TILE.get()) && state.getValue(FoldpageTileBlock.LIT)) {
                lit++;
            }
        }
        // Integer halving: five lit tiles report 2 pairs.
        return lit / 2;
    }

    public int totalPairs() {
        return pairIds.length / 2;
    }

    private void reveal(Level level, BlockPos tilePos, int pairId) {
        // floorMod keeps the colour index in range for any id, including negative ones.
        Vector3f color = PAIR_COLORS[Math.floorMod(pairId, PAIR_COLORS.length)];
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new DustParticleOptions(color, 1.2F),
                    tilePos.getX() + 0.5, tilePos.getY() + 1.10, tilePos.getZ() + 0.5,
                    16, 0.32, 0.25, 0.32, 0.01);
        }
        // Pitch rises with the pair id, e.g. id 3 gives 1.25.
        level.playSound(null, tilePos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 0.80F + 0.15F * pairId);
    }

    private void lightTile(Level level, BlockPos tilePos) {
        BlockState state = level.getBlockState(tilePos);
        // Only an unlit tile is changed, so repeated calls cause no extra block updates.
        if (state.is(ModBlocks.FOLDPAGE_TILE.get()) && !state.getValue(FoldpageTileBlock.LIT)) {
            level.setBlock(tilePos, state.setValue(FoldpageTileBlock.LIT, true), Block.UPDATE_ALL);
        }
    }

    private boolean allTilesLit(Level level) {
        for (BlockPos tile : tiles) {
            if (!level.hasChunkAt(tile)) {
                // An unloaded tile counts as unlit, so the puzzle cannot be solved while part of
                // it is out of reach.
                return false;
            }
            BlockState state = level.getBlockState(tile);
            if (!state.is(ModBlocks.FOLDPAGE_TILE.get()) || !state.getValue(FoldpageTileBlock.LIT)) {
                return false;
            }
        }
        // An empty layout never counts as solved.
        return !tiles.isEmpty();
    }

    private void solve(Level level) {
        // Hands settle the core's state with ACTIVE set to true, the property flip checks to
        // ignore input once solved.
        PuzzleSolveEffects.settle(level, worldPosition,
                getBlockState().setValue(PuzzleCoreBlock.ACTIVE, true));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        long[] positions = new long[tiles.size()];
        for (int i = 0; i < tiles.size(); i++) {
            // Positions are packed into longs for storage and unpacked with BlockPos.of on load.
            positions[i] = tiles.get(i).asLong();
        }
        tag.putLongArray("Tiles", positions);
        // firstFlip is not written, so a half-made attempt is dropped on reload.
        tag.putIntArray("PairIds", pairIds);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tiles.clear();
        long[] savedTiles = tag.getLongArray("Tiles");
        int[] savedPairIds = tag.getIntArray("PairIds");
        // Length checks run before any position is unpacked; failing them leaves no tiles and no
        // ids, so flip ignores every tile.
        if (savedTiles.length == 0 || savedTiles.length > MAX_TILES
                || savedTiles.length % 2 != 0 || savedPairIds.length != savedTiles.length) {
            pairIds = new int[0];
            firstFlip = -1;
            return;
        }
        List<BlockPos> loadedTiles = new ArrayList<>(savedTiles.length);
        for (long packed : savedTiles) {
            loadedTiles.add(BlockPos.of(packed));
        }
        // Saved data gets the same position checks as configure, plus a check that the ids really
        // form pairs.
        if (areValidTilePositions(loadedTiles) && areValidPairIds(savedPairIds)) {
            tiles.addAll(loadedTiles);
            pairIds = savedPairIds;
        } else {
            pairIds = new int[0];
        }
        firstFlip = -1;
    }

    private boolean areValidTilePositions(List<BlockPos> positions) {
        if (positions.isEmpty() || positions.size() > MAX_TILES || positions.size() % 2 != 0) {
            return false;
        }
        Set<BlockPos> unique = new HashSet<>();
        for (BlockPos pos : positions) {
            // Differences are taken as long so extreme coordinates cannot overflow.
            long dx = (long) pos.getX() - worldPosition.getX();
            long dy = (long) pos.getY() - worldPosition.getY();
            long dz = (long) pos.getZ() - worldPosition.getZ();
            if (Math.abs(dx) > MAX_TILE_HORIZONTAL_OFFSET || Math.abs(dy) > MAX_TILE_VERTICAL_OFFSET
                    || Math.abs(dz) > MAX_TILE_HORIZONTAL_OFFSET || !unique.add(pos)) {
                return false;
            }
        }
        return true;
    }

    private static boolean areValidPairIds(int[] ids) {
        // Ids must lie between 0 and length/2 - 1 and each appear exactly twice, e.g. [1,0,0,1]
        // passes while [0,0,0,1] fails at the third 0.
        int pairCount = ids.length / 2;
        int[] counts = new int[pairCount];
        for (int id : ids) {
            if (id < 0 || id >= pairCount || ++counts[id] > 2) {
                return false;
            }
        }
        // The first loop stops any id appearing more than twice; this one catches ids appearing
        // fewer than two times.
        for (int count : counts) {
            if (count != 2) {
                return false;
            }
        }
        return true;
    }
}
