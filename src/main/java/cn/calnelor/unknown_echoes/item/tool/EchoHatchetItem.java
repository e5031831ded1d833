package cn.calnelor.unknown_echoes.item.tool;

import net.minecraft.world.item.Item;

/**
 * The echo hatchet. AreaMiningSupport and ModNetworking recognise it by its class.
 */
public class EchoHatchetItem extends Item {
    public EchoHatchetItem(Item.Properties properties) {
        super(properties);
    }
}
