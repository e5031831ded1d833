/*
 * Classifies held stacks by item class. isSupported accepts ten tool classes (echo, deep and
 * landmark tools), and usesToolSkillKey accepts those plus the igniter. The checks use instanceof,
 * so subclasses of these items also match.
 */
package cn.calnelor.unknown_echoes.item.tool;

import net.minecraft.world.item.ItemStack;

public final class AreaMiningSupport {
    private AreaMiningSupport() {
    }

    public static boolean isSupported(ItemStack stack) {
        return stack.getItem() instanceof EchoPickaxeItem
                || stack.getItem() instanceof EchoShovelItem
                || stack.getItem() instanceof EchoHatchetItem
                || stack.getItem() instanceof EchoHoeItem
                || stack.getItem() instanceof EchoShearsItem
                || stack.getItem() instanceof DeepPickaxeItem
                || stack.getItem() instanceof DeepShovelItem
                || stack.getItem() instanceof DeepAxeItem
                || stack.getItem() instanceof DeepHoeItem
                || stack.getItem() instanceof LandmarkPickaxeItem;
    }

    /**
     * Wider than isSupported by exactly the igniter.
     */
    public static boolean usesToolSkillKey(ItemStack stack) {
        return isSupported(stack) || stack.getItem() instanceof EchoIgniterItem;
    }
}
