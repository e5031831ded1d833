package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactType;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An artifact's credential item: every stack carries the artifact's id (ARTIFACT_ID), and the
 * record station stamps the stacks it issues with their owner. The artifact key uses it
 * (ModNetworking, ArtifactEffectManager); its tooltip names the keys (ArtifactTooltip).
 */
public class ArtifactItem extends Item {
    private final ArtifactType type;

    public ArtifactItem(ArtifactType type, Item.Properties properties) {
        super(properties.stacksTo(1).component(ModDataComponents.ARTIFACT_ID.get(), type.getId()));
        this.type = type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ArtifactTooltip.add(tooltip, this.type);
    }
}
