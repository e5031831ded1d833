package cn.calnelor.unknown_echoes.item.tool;

import net.minecraft.world.item.Item;

/**
 * The echo igniter. AreaMiningSupport and ModNetworking recognise it by its class.
 */
public class EchoIgniterItem extends Item {
    public EchoIgniterItem(Item.Properties properties) {
        super(properties);
    }
}
