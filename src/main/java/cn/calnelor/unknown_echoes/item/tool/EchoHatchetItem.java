package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;

/**
 * Echo hatchet, the echo tools' axe. It is listed in AreaMiningSupport, and its tooltip includes
 * the skill key line.
 */
public class EchoHatchetItem extends AxeItem {
    public EchoHatchetItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EchoTooltips.addWithSkillKey(tooltip, "echo_hatchet");
    }
}
