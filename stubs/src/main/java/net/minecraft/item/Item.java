package net.minecraft.item;

import java.util.List;

import net.minecraft.creativetab.CreativeTabs;

/**
 * Stand-in for Minecraft 1.6.4's Item: the item list, the item id (256 + the given id) and the
 * values the setters keep. Item declares no method with one boolean parameter but
 * {@link #func_77627_a}.
 */
public class Item {

    /** The item list, indexed by item id. */
    public static Item[] field_77698_e = new Item[32000];

    /** The item id. */
    public final int field_77779_bT;

    public String unlocalizedName;
    public CreativeTabs creativeTab;
    public int maxDamage;
    public int maxStackSize = 64;
    public boolean full3D;
    public boolean hasSubtypes;

    public Item(int id) {
        this.field_77779_bT = 256 + id;
        field_77698_e[256 + id] = this;
    }

    /** Sets the max stack size. */
    public Item func_77625_d(int size) { maxStackSize = size; return this; }

    /** Sets has-subtypes. */
    public Item func_77627_a(boolean subtypes) { hasSubtypes = subtypes; return this; }

    /** Sets the max damage (durability). */
    public Item func_77656_e(int damage) { maxDamage = damage; return this; }

    /** Draws the item as a tool, full 3D. */
    public Item func_77664_n() { full3D = true; return this; }

    /** Sets the unlocalized name. */
    public Item func_77655_b(String name) { unlocalizedName = "item." + name; return this; }

    /** Sets the creative tab. */
    public Item func_77637_a(CreativeTabs tab) { creativeTab = tab; return this; }

    /** The stack's unlocalized name. */
    public String func_77667_c(ItemStack stack) { return unlocalizedName; }

    /** Adds the creative sub-items of the item to the list. */
    @SuppressWarnings("unchecked")
    public void func_77633_a(int id, CreativeTabs tab, List list) { list.add(new ItemStack(this, 1, 0)); }

    /** The stack's use action. */
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }

    /** How long the stack can be used, in ticks. */
    public int func_77626_a(ItemStack stack) { return 0; }
}
