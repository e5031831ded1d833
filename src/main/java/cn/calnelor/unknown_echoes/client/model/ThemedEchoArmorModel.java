/*
 * Builds humanoid armour models whose extra plates, wings, fins and pauldrons vary by style.
 * create chooses the inflation for the slot, createLayer builds the seven standard humanoid parts,
 * and it adds style-specific child cubes only to the parts that slot covers. The result is baked
 * into a HumanoidModel. Each style's numbers come from the HelmetShape and ChestShape records or
 * from the flare switches for leggings and boots.
 */
package cn.calnelor.unknown_echoes.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class ThemedEchoArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Passed as the UV scale to every addBox, so each face samples half as many texels as its size
     * would otherwise map to.
     */
    private static final float TEXTURE_SCALE = 0.5F;

    /**
     * Private, so instances come only from create.
     */
    private ThemedEchoArmorModel(ModelPart root) {
        super(root);
    }

    public static ThemedEchoArmorModel<LivingEntity> create(Style style, EquipmentSlot slot) {
        // Leggings inflate by 0.34 and every other slot by 0.68. Plate inflation is then added on
        // top of this value.
        CubeDeformation deformation = slot == EquipmentSlot.LEGS
                ? new CubeDeformation(0.34F)
                : new CubeDeformation(0.68F);
        // HumanoidModel looks up the standard part names in the baked root, so
        // createHighResolutionMesh must always supply all seven.
        return new ThemedEchoArmorModel<>(createLayer(style, slot, deformation).bakeRoot());
    }

    private static LayerDefinition createLayer(Style style, EquipmentSlot slot, CubeDeformation deformation) {
        MeshDefinition mesh = createHighResolutionMesh(deformation);
        PartDefinition root = mesh.getRoot();

        // Slots not listed here get only the base mesh, with no themed parts.
        switch (slot) {
            case HEAD -> addHelmet(root, style, deformation);
            case CHEST -> addChest(root, style, deformation);
            case LEGS -> addLeggings(root, style, deformation);
            case FEET -> addBoots(root, style, deformation);
            default -> {
            }
        }

        // The 256×128 texture size fixes the range that every texOffs in this class must fall
        // within.
        return LayerDefinition.create(mesh, 256, 128);
    }

    private static MeshDefinition createHighResolutionMesh(CubeDeformation deformation) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // All seven base parts are created whatever the slot. They use the standard humanoid box
        // sizes, pivots and texture offsets.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        // The hat layer inflates 0.5 beyond the head so it encloses it.
        root.addOrReplaceChild("hat", CubeListBuilder.create()
                .texOffs(32, 0)
                .addBox(-4.0F, -8.0F, -4.0F, 8, 8, 8, deformation.extend(0.5F), TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(16, 16)
                .addBox(-4.0F, 0.0F, -2.0F, 8, 12, 4, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(40, 16)
                .addBox(-3.0F, -2.0F, -2.0F, 4, 12, 4, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offset(-5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(40, 16)
                .mirror()
                .addBox(-1.0F, -2.0F, -2.0F, 4, 12, 4, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 16)
                .addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 16)
                .mirror()
                .addBox(-2.0F, 0.0F, -2.0F, 4, 12, 4, deformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offset(1.9F, 12.0F, 0.0F));

        return mesh;
    }

    private static void addHelmet(PartDefinition root, Style style, CubeDeformation deformation) {
        // Parts are added as children of head, so they follow the head's pose.
        PartDefinition head = root.getChild("head");
        // Plates inflate 0.1 more than the base. For a helmet that is 0.68 + 0.1 = 0.78, so they
        // sit outside the head box.
        CubeDeformation plateDeformation = deformation.extend(0.1F);
        HelmetShape shape = HelmetShape.forStyle(style);

        if (shape.hasVisor()) {
            head.addOrReplaceChild("themed_visor", CubeListBuilder.create()
                    .texOffs(64, 0)
                    .addBox(-4.0F, -1.5F, -0.5F, 8, 3, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                    PartPose.offset(0.0F, -4.4F, -4.5F));
        }
        if (shape.hasCrest()) {
            head.addOrReplaceChild("themed_crown", CubeListBuilder.create()
                    .texOffs(84, 0)
                    .addBox(-1.0F, -4.0F, -1.0F, 2, 4, 2, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                    PartPose.offsetAndRotation(0.0F, shape.crownY(), -0.2F, shape.crownPitch(), 0.0F, 0.0F));
        }
        // Wings are always added. The left wing mirrors the right one, with x offset, yaw and roll
        // all negated.
        head.addOrReplaceChild("themed_right_wing", CubeListBuilder.create()
                .texOffs(92, 0)
                .addBox(0.0F, -5.0F, -1.0F, 2, 5, 2, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offsetAndRotation(3.4F, shape.wingY(), 0.0F, 0.0F, shape.wingYaw(), -shape.wingRoll()));
        head.addOrReplaceChild("themed_left_wing", CubeListBuilder.create()
                .texOffs(92, 0)
                .mirror()
                .addBox(-2.0F, -5.0F, -1.0F, 2, 5, 2, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offsetAndRotation(-3.4F, shape.wingY(), 0.0F, 0.0F, -shape.wingYaw(), shape.wingRoll()));
        // The tips sit farther out than the wings, at ±5.1, and reuse the wing yaw with their own
        // roll.
        if (shape.hasTips()) {
            head.addOrReplaceChild("themed_right_tip", CubeListBuilder.create()
                    .texOffs(100, 0)
                    .addBox(0.0F, -3.0F, -0.5F, 1, 3, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                    PartPose.offsetAndRotation(5.1F, shape.tipY(), 0.0F, 0.0F, shape.wingYaw(), -shape.tipRoll()));
            head.addOrReplaceChild("themed_left_tip", CubeListBuilder.create()
                    .texOffs(100, 0)
                    .mirror()
                    .addBox(-1.0F, -3.0F, -0.5F, 1, 3, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                    PartPose.offsetAndRotation(-5.1F, shape.tipY(), 0.0F, 0.0F, -shape.wingYaw(), shape.tipRoll()));
        }
    }

    private static void addChest(PartDefinition root, Style style, CubeDeformation deformation) {
        ChestShape shape = ChestShape.forStyle(style);
        CubeDeformation plateDeformation = deformation.extend(0.1F);
        PartDefinition body = root.getChild("body");
        body.addOrReplaceChild("themed_chest_plate", CubeListBuilder.create()
                .texOffs(84, 8)
                .addBox(-4.0F, 0.8F, -2.75F, 8, 8, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        body.addOrReplaceChild("themed_back_plate", CubeListBuilder.create()
                .texOffs(102, 8)
                .addBox(-4.0F, 1.4F, 1.75F, 8, 7, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        // The shard inflates 0.16 and so stands slightly proud of the 0.1 plates. Its pitch turns
        // about the body's pivot because PartPose.rotation has no offset.
        body.addOrReplaceChild("themed_chest_shard", CubeListBuilder.create()
                .texOffs(112, 18)
                .addBox(-1.0F, 2.8F, -3.2F, 2, 3, 1, deformation.extend(0.16F), TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.rotation(shape.corePitch(), 0.0F, 0.0F));

        // Pauldron inflation varies by style. For RESONATOR it is 0.68 + 0.26 = 0.94.
        CubeDeformation shoulderDeformation = deformation.extend(shape.shoulderDepth());
        root.getChild("right_arm").addOrReplaceChild("themed_right_pauldron", CubeListBuilder.create()
                .texOffs(104, 0)
                .addBox(-4.0F, -3.0F, -2.5F, 5, 3, 5, shoulderDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offsetAndRotation(0.0F, shape.shoulderY(), 0.0F, 0.0F, 0.0F, shape.shoulderRoll()));
        // The left pauldron negates the roll so both shoulders tilt symmetrically.
        root.getChild("left_arm").addOrReplaceChild("themed_left_pauldron", CubeListBuilder.create()
                .texOffs(104, 0)
                .mirror()
                .addBox(-1.0F, -3.0F, -2.5F, 5, 3, 5, shoulderDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.offsetAndRotation(0.0F, shape.shoulderY(), 0.0F, 0.0F, 0.0F, -shape.shoulderRoll()));
        root.getChild("right_arm").addOrReplaceChild("themed_right_bracer", CubeListBuilder.create()
                .texOffs(64, 24)
                .addBox(-3.1F, 5.2F, -2.5F, 4, 4, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        root.getChild("left_arm").addOrReplaceChild("themed_left_bracer", CubeListBuilder.create()
                .texOffs(64, 24)
                .mirror()
                .addBox(-0.9F, 5.2F, -2.5F, 4, 4, 1, plateDeformation, TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
    }

    private static void addLeggings(PartDefinition root, Style style, CubeDeformation deformation) {
        // Flare is extra inflation on top of the leggings' 0.34: WIND_WALKER gets 0.52. The
        // default covers EXPLORER, ECHO_TRAVELER and SILENT_WATCH.
        float flare = switch (style) {
            case TIDE_STALKER, TRUE_SIGHT_SHADOW -> 0.14F;
            case WIND_WALKER, LISTENER -> 0.18F;
            case ECHO_OATH, RESONATOR -> 0.12F;
            default -> 0.08F;
        };
        PartDefinition body = root.getChild("body");
        body.addOrReplaceChild("themed_waist_guard", CubeListBuilder.create()
                .texOffs(64, 18)
                .addBox(-5.0F, 9.0F, -2.65F, 10, 3, 1, deformation.extend(flare), TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
        // The boolean chooses mirroring and the part name. Box coordinates are the same on both
        // legs because the leg pivots already sit at x ±1.9.
        addThighPlate(root.getChild("right_leg"), false, deformation, flare);
        addThighPlate(root.getChild("left_leg"), true, deformation, flare);
    }

    private static void addThighPlate(PartDefinition leg, boolean left, CubeDeformation deformation, float flare) {
        CubeListBuilder plate = CubeListBuilder.create()
                .texOffs(86, 18);
        // mirror must come before addBox, because it only affects boxes added after it.
        if (left) {
            plate.mirror();
        }
        leg.addOrReplaceChild(left ? "themed_left_thigh" : "themed_right_thigh", plate
                .addBox(-2.0F, 0.7F, -2.55F, 4, 5, 1, deformation.extend(flare), TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);
    }

    private static void addBoots(PartDefinition root, Style style, CubeDeformation deformation) {
        // Boots use the 0.68 base, so RESONATOR plates inflate to 0.90. The default covers
        // EXPLORER, TRUE_SIGHT_SHADOW, SILENT_WATCH and ECHO_OATH.
        float bootFlare = switch (style) {
            case RESONATOR, WIND_WALKER, TIDE_STALKER -> 0.22F;
            case ECHO_TRAVELER, LISTENER -> 0.17F;
            default -> 0.12F;
        };
        addBootPlate(root.getChild("right_leg"), style, false, deformation, bootFlare);
        addBootPlate(root.getChild("left_leg"), style, true, deformation, bootFlare);
    }

    private static void addBootPlate(PartDefinition leg, Style style, boolean left, CubeDeformation deformation, float flare) {
        CubeListBuilder plate = CubeListBuilder.create()
                .texOffs(96, 18);
        if (left) {
            plate.mirror();
        }
        leg.addOrReplaceChild(left ? "themed_left_boot" : "themed_right_boot", plate
                .addBox(-2.0F, 7.0F, -2.65F, 4, 5, 1, deformation.extend(flare), TEXTURE_SCALE, TEXTURE_SCALE),
                PartPose.ZERO);

        // Fins go on five styles only. EXPLORER, LISTENER, SILENT_WATCH and ECHO_OATH get boot
        // plates alone.
        if (style == Style.WIND_WALKER || style == Style.TIDE_STALKER || style == Style.ECHO_TRAVELER
                || style == Style.TRUE_SIGHT_SHADOW || style == Style.RESONATOR) {
            CubeListBuilder fin = CubeListBuilder.create()
                    .texOffs(106, 18);
            if (left) {
                fin.mirror();
            }
            // The fin box spans 0..2 in x. Offsets of 1.6 and -3.6 place it at 1.6..3.6 or
            // -3.6..-1.6, mirrored about the leg's centre, and the roll sign is flipped to match.
            float sideOffset = left ? 1.6F : -3.6F;
            float roll = left ? -0.24F : 0.24F;
            leg.addOrReplaceChild(left ? "themed_left_boot_fin" : "themed_right_boot_fin", fin
                    .addBox(0.0F, -2.0F, -0.5F, 2, 4, 1, deformation.extend(0.08F), TEXTURE_SCALE, TEXTURE_SCALE),
                    PartPose.offsetAndRotation(sideOffset, 8.7F, 0.0F, 0.0F, 0.0F, roll));
        }
    }

    /**
     * The ChestShape and HelmetShape switches list all nine constants with no default. A new
     * constant therefore fails to compile until both switches are extended, while the flare
     * switches fall back to their defaults.
     */
    public enum Style {
        EXPLORER,
        ECHO_TRAVELER,
        LISTENER,
        WIND_WALKER,
        TIDE_STALKER,
        TRUE_SIGHT_SHADOW,
        SILENT_WATCH,
        ECHO_OATH,
        RESONATOR
    }

    /**
     * shoulderY is the pauldron pivot height, shoulderRoll its tilt in radians, shoulderDepth
     * extra inflation added to the slot's, and corePitch the shard's tilt in radians.
     */
    private record ChestShape(float shoulderY, float shoulderRoll, float shoulderDepth, float corePitch) {
        private static ChestShape forStyle(Style style) {
            return switch (style) {
                case EXPLORER -> new ChestShape(0.35F, 0.06F, 0.12F, 0.0F);
                case ECHO_TRAVELER -> new ChestShape(0.10F, 0.16F, 0.16F, -0.08F);
                case LISTENER -> new ChestShape(-0.45F, 0.36F, 0.18F, 0.08F);
                case WIND_WALKER -> new ChestShape(-0.55F, 0.44F, 0.14F, -0.14F);
                case TIDE_STALKER -> new ChestShape(-0.25F, 0.27F, 0.20F, 0.14F);
                case TRUE_SIGHT_SHADOW -> new ChestShape(-0.20F, 0.24F, 0.18F, -0.10F);
                case SILENT_WATCH -> new ChestShape(0.05F, 0.19F, 0.22F, 0.12F);
                case ECHO_OATH -> new ChestShape(-0.35F, 0.32F, 0.24F, -0.08F);
                case RESONATOR -> new ChestShape(-0.50F, 0.40F, 0.26F, -0.12F);
            };
        }
    }

    /**
     * The three flags switch the visor, crest and tips on or off. The floats are pivot heights in
     * model units and angles in radians. LISTENER alone has no visor, and EXPLORER alone has
     * neither crest nor tips, so addHelmet never reads EXPLORER's crown and tip values.
     */
    private record HelmetShape(boolean hasVisor, boolean hasCrest, boolean hasTips, float crownY,
                               float crownPitch, float wingY, float wingYaw, float wingRoll,
                               float tipY, float tipRoll) {
        private static HelmetShape forStyle(Style style) {
            return switch (style) {
                case EXPLORER -> new HelmetShape(
                        true, false, false, -6.0F, 0.0F, -2.8F, 0.10F, 0.18F, -3.5F, 0.18F);
                case ECHO_TRAVELER -> new HelmetShape(
                        true, true, true, -6.2F, -0.08F, -3.4F, 0.12F, 0.30F, -5.8F, 0.42F);
                case LISTENER -> new HelmetShape(
                        false, true, true, -6.0F, 0.12F, -3.8F, 0.24F, 0.62F, -5.6F, 0.92F);
                case WIND_WALKER -> new HelmetShape(
                        true, true, true, -6.4F, -0.16F, -4.0F, 0.18F, 0.48F, -6.2F, 0.72F);
                case TIDE_STALKER -> new HelmetShape(
                        true, true, true, -6.1F, 0.18F, -3.7F, 0.34F, 0.36F, -5.7F, 0.54F);
                case TRUE_SIGHT_SHADOW -> new HelmetShape(
                        true, true, true, -6.5F, -0.10F, -4.0F, 0.08F, 0.25F, -6.4F, 0.34F);
                case SILENT_WATCH -> new HelmetShape(
                        true, true, true, -5.9F, 0.24F, -2.9F, 0.14F, 0.78F, -4.5F, 1.02F);
                case ECHO_OATH -> new HelmetShape(
                        true, true, true, -6.3F, -0.10F, -3.5F, 0.16F, 0.54F, -5.6F, 0.78F);
                case RESONATOR -> new HelmetShape(
                        true, true, true, -6.7F, -0.14F, -4.1F, 0.22F, 0.66F, -6.5F, 0.88F);
            };
        }
    }
}
