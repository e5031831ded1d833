package cn.calnelor.unknown_echoes.item.tool;

import cn.calnelor.unknown_echoes.network.ModNetworking;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Echo igniter: it sets fire as the game's igniter does, one use of its durability a fire. With
 * the tool-skill key held (ModNetworking's resonant light) it gives light without fire instead:
 * the game's light block where the fire would go, for one use too. It is not an area mining tool;
 * its tooltip includes the skill key line.
 */
public class EchoIgniterItem extends FlintAndSteelItem {
    public EchoIgniterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getPlayer() instanceof ServerPlayer player) || !ModNetworking.isResonantLightKeyActive(player)) {
            return super.useOn(context);
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.isEmptyBlock(pos)) {
            return InteractionResult.FAIL;
        }
        level.setBlock(pos, Blocks.LIGHT.defaultBlockState(), Block.UPDATE_ALL);
        context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EchoTooltips.addWithSkillKey(tooltip, "echo_igniter");
    }
}
