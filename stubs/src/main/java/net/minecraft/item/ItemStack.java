package net.minecraft.item;

/** Stand-in for Minecraft 1.6.4's ItemStack: item id, size and metadata. */
public final class ItemStack {

    /** The item id. */
    public int field_77993_c;
    public int stackSize;
    private final int metadata;

    public ItemStack(Item item, int size, int metadata) {
        this.field_77993_c = item.field_77779_bT;
        this.stackSize = size;
        this.metadata = metadata;
    }

    /** The metadata (damage) value. */
    public int func_77960_j() { return metadata; }

    /** The item. */
    public Item func_77973_b() { return Item.field_77698_e[field_77993_c]; }

    /** Use duration, asked of the item. */
    public int func_77988_m() { return func_77973_b().func_77626_a(this); }

    /** Use action, asked of the item. */
    public EnumAction func_77975_n() { return func_77973_b().func_77661_b(this); }
}
