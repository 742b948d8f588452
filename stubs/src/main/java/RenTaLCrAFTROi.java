import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Stand-in for the GeckoLib backport's gecko shield: a gecko item that blocks when used. */
public class RenTaLCrAFTROi extends REntaLcRAFTgxU {

    private ItemTransform equipped = new ItemTransform(), firstPerson = new ItemTransform(),
            inventory = new ItemTransform(), entity = new ItemTransform();

    public RenTaLCrAFTROi(int id, String model, String icon, int durability, CreativeTabs tab) {
        super(id, model, icon);
        func_77656_e(durability);
        func_77625_d(1);
        func_77637_a(tab);
    }

    @Override
    public ItemTransform transform(ItemRenderType type) {
        return ItemTransform.of(type, equipped, firstPerson, inventory, entity);
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }

    @Override
    public int func_77626_a(ItemStack stack) { return 72000; }
}
