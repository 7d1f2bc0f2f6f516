/*
 * Stand-in for the host's dedicated server start, and the console that drives it. boot starts
 * Fabric Loader in the game folder, calls every "main" entrypoint's onInitialize, then starts the
 * server. main does that in the folder named by its argument (./run by default), ticks the server
 * 20 times a second on its own thread, and takes one action a line from standard input, each run
 * on the server thread before the next line is read; end of input stops the server.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The server start and its console. */
public final class Main {

    private Main() {}

    /** Loads the mods in the game folder and starts a server there. */
    public static MinecraftServer boot(Path gameDir) {
        FabricLoader loader = FabricLoader.init(gameDir);
        for (ModInitializer m : loader.getEntrypoints("main", ModInitializer.class)) m.onInitialize();
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The only argument is the game folder, whereas the game's Main parses named options such
        // as --nogui and --world.
        Path dir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(dir);
        MinecraftServer server = boot(dir);
        Thread ticker = new Thread(() -> {
            long next = System.nanoTime();
            while (server.isRunning()) {
                server.tick();
                next += 50_000_000L;
                long sleep = (next - System.nanoTime()) / 1_000_000L;
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "Server thread");
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // End of input stops the server here, whereas the game's console reader just ends and
        // leaves the server running.
        for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
            String action = line.trim();
            if (action.isEmpty()) continue;
            if (action.startsWith("wait ")) {
                long until = server.tickCount() + Long.parseLong(action.substring(5).trim());
                while (server.isRunning() && server.tickCount() < until) Thread.sleep(5);
                continue;
            }
            // Each action waits for the server thread before the next line is read, whereas the
            // game's console only queues its input for a later tick.
            CompletableFuture<Void> done = new CompletableFuture<>();
            server.execute(() -> {
                try {
                    act(server, action);
                } catch (RuntimeException e) {
                    System.out.println("Cannot do '" + action + "': " + e.getMessage());
                }
                done.complete(null);
            });
            while (!done.isDone() && server.isRunning()) Thread.sleep(1);
        }
        server.halt();
        ticker.join();
        server.stop();
    }

    private static void act(MinecraftServer server, String line) {
        String[] w = line.split(" ");
        // Only these words are this stub's own actions, and any other line runs as a console
        // command, as the game's console does.
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "quit" -> server.quit(player(server, w[1]));
            case "as" -> {
                String rest = line.substring(line.indexOf(w[1]) + w[1].length() + 1);
                if (rest.startsWith("/")) server.command(player(server, w[1]), rest);
                else server.chat(player(server, w[1]), rest);
            }
            case "move" -> server.move(player(server, w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    Double.parseDouble(w[4]), w.length > 5 ? ResourceKey.create(w[5]) : null);
            case "break", "use" -> {
                ServerPlayer p = player(server, w[1]);
                BlockPos pos = new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                boolean ok = w[0].equals("break") ? server.breakBlock(p, pos) : server.useBlock(p, pos);
                System.out.println(p.getScoreboardName() + " " + w[0] + " " + pos.getX() + " " + pos.getY() + " "
                        + pos.getZ() + ": " + (ok ? "allowed" : "refused"));
            }
            case "info" -> info(player(server, w[1]));
            default -> server.command(null, line);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static void info(ServerPlayer p) {
        var a = p.getAbilities();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (!s.isEmpty()) items.append(items.isEmpty() ? "" : ", ").append(i).append(": ").append(s);
        }
        var tab = p.connection.lastTabList();
        System.out.printf("%s in %s at %.1f %.1f %.1f, %s, health %.0f, food %d%n", p.getScoreboardName(), p.level(),
                p.getX(), p.getY(), p.getZ(), p.gameMode.getGameModeForPlayer().getName(), p.getHealth(),
                p.getFoodData().getFoodLevel());
        System.out.printf("  mayfly %s, flying %s, invulnerable %s, walk speed %.2f, fly speed %.2f, invisible %s%n",
                a.mayfly, a.flying, a.invulnerable, a.getWalkingSpeed(), a.getFlyingSpeed(), p.isInvisible());
        System.out.println("  hand: " + p.getMainHandItem() + "; head: " + p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD));
        System.out.println("  inventory: " + (items.isEmpty() ? "empty" : items));
        System.out.println("  open container: " + (p.menuTitle() == null ? "none" : p.menuTitle().getString()));
        System.out.println("  tab: " + (tab == null ? "none" : tab.header().getString() + " / " + tab.footer().getString()));
    }
}
