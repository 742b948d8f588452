package cpw.mods.fml.common.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for FML's @NetworkMod: the mod's channels and its packet handler. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NetworkMod {
    boolean clientSideRequired() default false;
    boolean serverSideRequired() default false;
    String[] channels() default {};
    Class<? extends IPacketHandler> packetHandler() default IPacketHandler.class;
}
