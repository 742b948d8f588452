package net.minecraft.item;

/** Stand-in for Minecraft 1.6.4's ItemArmor: slot (0 helmet .. 3 boots), material and durability. */
public class ItemArmor extends Item {

    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    public final int armorType;
    public final EnumArmorMaterial material;

    public ItemArmor(int id, EnumArmorMaterial material, int armorType) {
        super(id);
        this.material = material;
        this.armorType = armorType;
        func_77625_d(1);
        func_77656_e(material.durability * BASE_DURABILITY[armorType]);
    }
}
