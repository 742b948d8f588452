package net.minecraft.item;

/**
 * Stand-in for Minecraft 1.6.4's ItemSword. It declares one float field, its damage: 4 + the
 * material's damage. A sword blocks when used.
 */
public class ItemSword extends Item {

    private float weaponDamage;
    public final EnumToolMaterial material;

    public ItemSword(int id, EnumToolMaterial material) {
        super(id);
        this.material = material;
        func_77625_d(1);
        func_77656_e(material.maxUses);
        this.weaponDamage = 4.0F + material.damage;
    }

    public float getDamage() { return weaponDamage; }

    @Override
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }

    @Override
    public int func_77626_a(ItemStack stack) { return 72000; }
}
