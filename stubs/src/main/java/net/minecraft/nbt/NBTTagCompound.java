package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft 1.6.4's NBTTagCompound: a map of named values. */
public class NBTTagCompound {

    private final Map<String, Object> tags = new HashMap<String, Object>();

    /** Sets an int. */
    public void func_74768_a(String key, int value) { tags.put(key, value); }

    /** The int under the key, 0 when absent. */
    public int func_74762_e(String key) {
        Object v = tags.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    /** Sets a string. */
    public void func_74778_a(String key, String value) { tags.put(key, value); }

    /** The string under the key, "" when absent. */
    public String func_74779_i(String key) {
        Object v = tags.get(key);
        return v instanceof String ? (String) v : "";
    }
}
