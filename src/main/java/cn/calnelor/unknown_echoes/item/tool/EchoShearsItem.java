package cn.calnelor.unknown_echoes.item.tool;

import net.minecraft.world.item.Item;

/**
 * The echo shears. AreaMiningSupport and ModNetworking recognise it by its class.
 */
public class EchoShearsItem extends Item {
    public EchoShearsItem(Item.Properties properties) {
        super(properties);
    }
}
