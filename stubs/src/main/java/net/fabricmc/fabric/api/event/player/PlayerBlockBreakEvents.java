/*
 * Stand-in for the host's Fabric API block break event: any false cancels the break.
 */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block break events. */
public final class PlayerBlockBreakEvents {

    public static final Event<Before> BEFORE = new Event<>();

    private PlayerBlockBreakEvents() {}

    /** Asked before a player breaks a block. */
    @FunctionalInterface
    public interface Before {
        boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
