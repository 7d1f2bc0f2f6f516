/*
 * Stand-in for the host's Minecraft server player. Messages it receives are kept in a list and
 * printed on the console as "[Name] text". Damage asks ALLOW_DAMAGE first; at 0 health the player
 * dies (AFTER_DEATH) and respawns at world spawn with full health and food.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** A player on the server. */
public final class ServerPlayer extends Player {

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final List<Component> received = new ArrayList<>();
    private ServerLevel level;
    private AbstractContainerMenu containerMenu;
    private Component menuTitle;
    private int nextMenuId;

    public ServerPlayer(ServerLevel level, String name) {
        super(NameAndId.offlineId(name), name);
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), getScoreboardName());
    }

    public void sendSystemMessage(Component message) {
        received.add(message);
        System.out.println("[" + getScoreboardName() + "] " + message.getString());
    }

    /** Every message this player has received, oldest first. */
    public List<Component> received() {
        return received;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this);
    }

    /** Moves the player, into another level when it is not the current one. */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<Relative> relatives,
                              float yaw, float pitch, boolean setCamera) {
        if (to != level) {
            level.players().remove(this);
            to.players().add(this);
            level = to;
        }
        setPos(x, y, z);
        setRot(yaw, pitch);
        return true;
    }

    /** Pushes abilities to the client; the stand-in has none, so there is nothing to send. */
    public void onUpdateAbilities() {
    }

    /** Changes the game mode; creative and spectator may fly and take no damage, the others not. */
    public boolean setGameMode(GameType type) {
        if (gameMode.getGameModeForPlayer() == type) return false;
        gameMode.set(type);
        boolean free = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        getAbilities().mayfly = free;
        getAbilities().invulnerable = free;
        if (!free) getAbilities().flying = false;
        return true;
    }

    /** Throws the stack on the ground at the player's feet. */
    public void drop(ItemStack stack, boolean randomly, Prediction prediction) {
        level.droppedItems().add(stack.copy());
        System.out.println(getScoreboardName() + " dropped " + stack);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        containerMenu = provider.createMenu(++nextMenuId, getInventory(), this);
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerMenu.containerId);
    }

    /** The open menu, or null. */
    public AbstractContainerMenu containerMenu() {
        return containerMenu;
    }

    /** The open menu's title, or null. */
    public Component menuTitle() {
        return menuTitle;
    }

    /** Deals damage unless a listener or invulnerability stops it; true when it was dealt. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        for (var l : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners()) {
            if (!l.allowDamage(this, source, amount)) return false;
        }
        if (getAbilities().invulnerable && !source.bypassesInvulnerability()) return false;
        setHealth(getHealth() - amount);
        if (getHealth() <= 0) {
            System.out.println(getScoreboardName() + " died");
            for (var l : ServerLivingEntityEvents.AFTER_DEATH.listeners()) l.afterDeath(this, source);
            respawn();
        }
        return true;
    }

    private void respawn() {
        MinecraftServer server = level.getServer();
        teleportTo(server.overworld(), MinecraftServer.SPAWN_X, MinecraftServer.SPAWN_Y, MinecraftServer.SPAWN_Z,
                Set.of(), 0, 0, true);
        setHealth(getMaxHealth());
        getFoodData().setFoodLevel(20);
    }
}
