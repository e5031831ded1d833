/*
 * Hoe variant whose tooltip is the two deep-alloy hoe lines from DeepTooltips;
 * super.appendHoverText is not called, so only those lines are added.
 */
package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

public final class DeepHoeItem extends HoeItem {
    public DeepHoeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        DeepTooltips.addHoe(tooltip);
    }
}
