// Stand-in for a Minecraft server (Bukkit/Paper) and for Vault, not the real ones: it loads the plug-in that
// plugin.yml on the classpath names, drives it from console lines, and keeps an in-memory economy.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {

    /** A player's inventory holds this many stacks, one to a slot. */
    private static final int INVENTORY_SLOTS = 36;

    private final File workDir;
    private final PrintStream out;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredServiceProvider<?>> services = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    /**
     * One daemon thread runs the async tasks one at a time in submission order, which line relies
     * on, while Bukkit's scheduler runs them on a pool, where they may overlap.
     */
    private final ExecutorService async = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "StandIn-async");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(plain(message));
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public boolean isOp() {
            return true;
        }
    };
    private JavaPlugin plugin;

    /** A server whose plugins/ folder is under workDir, printing its console to out, with Vault and one economy. */
    public StandInServer(File workDir, PrintStream out) {
        this.workDir = workDir;
        this.out = out;
        plugins.put("Vault", () -> "Vault");
        register(Economy.class, new Bank("StandInEconomy"), () -> "StandInEconomy");
    }

    public <T> void register(Class<T> service, T provider, Plugin owner) {
        services.add(new RegisteredServiceProvider<>(service, provider, owner));
    }

    /** Loads the plug-in that plugin.yml names, with its commands, and enables it. */
    public void start() throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = yml.getString("name", null);
        ConfigurationSection declared = yml.getConfigurationSection("commands");
        for (String command : declared != null ? declared.getKeys(false) : List.<String>of()) {
            PluginCommand pluginCommand = new PluginCommand(command);
            commands.put(command, pluginCommand);
            yml.getStringList("commands." + command + ".aliases").forEach(alias -> commands.put(alias, pluginCommand));
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        PluginDescriptionFile description = new PluginDescriptionFile(name, yml.getString("version", null), yml.getString("main", null));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + name), logger);
        plugins.put(name, plugin);
        out.println("Enabling " + name + " v" + description.getVersion());
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one console line after the asynchronous tasks before it; false once the server stopped. */
    public boolean line(String line) throws Exception {
        async.submit(() -> { }).get();
        String[] words = line.trim().split("\\s+");
        StandInPlayer player = words.length > 1 ? players.computeIfAbsent(words[1], StandInPlayer::new) : null;
        switch (words[0]) {
            case "join" -> {
                // This event is fired on the console thread here, while Bukkit fires it on a
                // separate thread before the login completes.
                call(new AsyncPlayerPreLoginEvent(player.uuid));
                player.online = true;
                call(new PlayerJoinEvent(player));
            }
            case "op" -> player.op = true;
            case "advancement" -> {
                if (player.online) {
                    call(new PlayerAdvancementDoneEvent(player, () -> NamespacedKey.fromString(words[2])));
                } else {
                    out.println(player.name + " is not online");
                }
            }
            case "quit" -> {
                player.online = false;
                call(new PlayerQuitEvent(player));
            }
            case "balance" -> getRegistrations(Economy.class).forEach(rsp -> out.println(player.name + " has "
                    + ((Bank) rsp.getProvider()).balance(player) + " (" + rsp.getProvider().getName() + ")"));
            case "fill" -> player.addItem(Collections.nCopies(INVENTORY_SLOTS, new ItemStack(Material.TORCH, 64)).toArray(ItemStack[]::new));
            case "inventory" -> out.println(player.name + ": " + plain(player.items.toString()));
            case "stop" -> {
                stop();
                return false;
            }
            default -> {
                PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
                if (command == null) {
                    out.println("Unknown command: " + words[0]);
                } else {
                    // The executor's result is ignored and no permission from plugin.yml is
                    // tested, while Bukkit tests that permission first and sends the usage text
                    // when the executor returns false.
                    command.getExecutor().onCommand(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
        return true;
    }

    /** Calls the @EventHandler methods that take this event, in the order of their priority. */
    private void call(Object event) throws Exception {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                // A handler's exception ends the dispatch and leaves line through invoke, while
                // Bukkit logs it and goes on to the next handler.
                method.invoke(handler[0], event);
            }
        }
    }

    private static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are found here, while Bukkit also registers the listener class's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Object[] {listener, method});
            }
        }
        handlers.sort(Comparator.comparing(handler -> ((Method) handler[1]).getAnnotation(EventHandler.class).priority()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> found = new ArrayList<>();
        services.stream().filter(rsp -> rsp.getService() == service).forEach(rsp -> found.add((RegisteredServiceProvider<T>) rsp));
        return found;
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return getRegistrations(service).stream().findFirst().orElse(null);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        async.submit(task);
        return new BukkitTask() { };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** A player: the UUID comes from the name, as on an offline-mode server, so it is the same after a restart. */
    private final class StandInPlayer implements Player, PlayerInventory {
        final String name;
        final UUID uuid;
        final List<ItemStack> items = new ArrayList<>();
        boolean online;
        boolean op;

        StandInPlayer(String name) {
            this.name = name;
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + plain(message));
        }

        /** Permissions default to operators, as plugin.yml's ar.admin does. */
        public boolean hasPermission(String permission) {
            return op;
        }

        public boolean isOp() {
            return op;
        }

        public PlayerInventory getInventory() {
            return this;
        }

        /** The player's world: a stack dropped in it is printed. */
        public World getWorld() {
            return (location, stack) -> {
                out.println("On the ground at " + name + "'s feet: " + plain(stack.toString()));
                return new Item() { };
            };
        }

        public Location getLocation() {
            return new Location();
        }

        /** Fills the free slots in order; returns those that did not fit, by argument index. */
        public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < stacks.length; i++) {
                // Each stack takes one slot with no merging, while Bukkit first tops up stacks of
                // the same item and returns only the part of a stack that did not fit.
                if (items.size() < INVENTORY_SLOTS) {
                    items.add(stacks[i]);
                } else {
                    left.put(i, stacks[i]);
                }
            }
            return left;
        }
    }

    /** Vault's part: an in-memory economy with balances per player, amounts shown with two decimals. */
    public static final class Bank implements Economy {
        private final String name;
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        public Bank(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            return new EconomyResponse(amount, balances.merge(player.getUniqueId(), amount, Double::sum));
        }

        public String format(double amount) {
            return String.format(Locale.ROOT, "%.2f", amount);
        }

        String balance(OfflinePlayer player) {
            return format(balances.getOrDefault(player.getUniqueId(), 0.0));
        }
    }

    /** Reads console lines from standard input until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank() && !server.line(line)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }
}
