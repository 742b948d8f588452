/*
 * Sword with geckolib3-domain model and texture locations built from the given names, and an
 * identity transform for every view.
 */
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.EnumToolMaterial;
import net.minecraft.item.ItemSword;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Stand-in for the GeckoLib backport's gecko sword: a sword with a gecko model. */
public class reNTalCrAfT11E extends ItemSword implements GeoItem {

    private ResourceLocation model;
    private ResourceLocation texture;
    private ItemTransform equipped = new ItemTransform(), firstPerson = new ItemTransform(),
            inventory = new ItemTransform(), entity = new ItemTransform();

    public reNTalCrAfT11E(int id, EnumToolMaterial material, String model, String icon, CreativeTabs tab) {
        super(id, material);
        this.model = new ResourceLocation("geckolib3", "geo/" + REntaLcRAFTgxU.RenTALCraFtqHu(model));
        this.texture = new ResourceLocation("geckolib3", REntaLcRAFTgxU.REntalcrAfTkZ6(icon));
        func_77637_a(tab);
    }

    public ResourceLocation model() { return model; }

    public ResourceLocation texture() { return texture; }

    public ItemTransform transform(ItemRenderType type) {
        return ItemTransform.of(type, equipped, firstPerson, inventory, entity);
    }
}
