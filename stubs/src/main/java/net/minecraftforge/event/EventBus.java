package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Forge's EventBus: keeps the listeners; the stand-in host posts no events. */
public class EventBus {

    public final List<Object> listeners = new ArrayList<Object>();

    public void register(Object listener) { listeners.add(listener); }
}
