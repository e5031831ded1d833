package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Echo igniter. It answers the tool-skill key (ModNetworking's resonant light) but is not an area
 * mining tool; its tooltip includes the skill key line.
 */
public class EchoIgniterItem extends Item {
    public EchoIgniterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        EchoTooltips.addWithSkillKey(tooltip, "echo_igniter");
    }
}
