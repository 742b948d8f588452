/*
 * A chat command named geckoreload that reloads PoseConfig and tells the sender in a chat message
 * whether the reload worked. Any sender may use it. Commands are ordered by comparing their names.
 */
package com.github.norlarel;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatMessageComponent;

public class GeckoReloadCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return "geckoreload";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/geckoreload - перечитать конфиг поз geckoaddon_poses.properties";
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        boolean ok = PoseConfig.reload();
        sender.func_70006_a(ChatMessageComponent.func_111066_d(
                ok ? "[GeckolibAddon] позы перезагружены"
                   : "[GeckolibAddon] не удалось перезагрузить (см. лог)"));
    }

    @Override
    public int compareTo(Object o) {
        // Casts the other object to ICommand, so comparing against anything that is not a command
        // throws ClassCastException.
        return this.func_71517_b().compareTo(((ICommand) o).func_71517_b());
    }
}
