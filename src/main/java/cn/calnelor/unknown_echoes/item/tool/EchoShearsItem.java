package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TooltipFlag;

/**
 * Echo shears, cutting leaves as shears do. They are listed in AreaMiningSupport, and their tooltip includes the skill key
 * line.
 */
public class EchoShearsItem extends ShearsItem {
    public EchoShearsItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EchoTooltips.addWithSkillKey(tooltip, "echo_shears");
    }
}
