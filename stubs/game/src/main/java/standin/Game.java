// Stand-in game: loads the mod as Forge does (mods.toml, @Mod class, buses, registries, lifecycle events),
// runs an integrated server and a client (or a dedicated server with --server), and lets a player act by typed commands.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import software.bernie.geckolib.cache.GeckoLibCache;

public final class Game implements SimpleChannel.Link {
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8));
    private final boolean dedicated;
    private final Connection connection = new Connection();
    private final Map<Object, BlockEntityRenderer<BlockEntity>> renderers = new HashMap<>();
    private PrintStream out;
    private String modId;
    private ServerLevel serverLevel = new ServerLevel();
    private ServerPlayer serverPlayer;
    private Minecraft minecraft;
    private int permission = 4;
    private BlockPos position = new BlockPos(0, 64, 0);

    private Game(boolean dedicated, PrintStream out) {
        this.dedicated = dedicated;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int dirIndex = options.indexOf("--gameDir");
        Path gameDir = Path.of(dirIndex >= 0 ? options.get(dirIndex + 1) : System.getProperty("zallatro.gameDir", "run"));
        Game game = start(gameDir, options.contains("--server"), System.out);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (!game.command(line)) {
                break;
            }
        }
        System.exit(0);
    }

    /** Loads the mod into a new game in gameDir, starts its server and, unless dedicated, logs the player in. */
    public static Game start(Path gameDir, boolean dedicated, PrintStream out) throws Exception {
        Game game = new Game(dedicated, out);
        game.load(gameDir);
        return game;
    }

    /** Runs one command and returns what it printed. */
    public String run(String line) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream previous = out;
        out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        try {
            command(line);
        } finally {
            out = previous;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void load(Path gameDir) throws Exception {
        FMLPaths.gameDir = gameDir;
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        SimpleChannel.link = this;
        if (!dedicated) {
            minecraft = new Minecraft(new User("Player"));
        }
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No mod found: META-INF/mods.toml is not on the class path");
        }
        try (InputStream in = toml.openStream()) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            modId = matcher.group(1);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(toml)) {
            classes.add(Class.forName(name, false, Game.class.getClassLoader()));
        }
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
        IEventBus modBus = IEventBus.create();
        new FMLJavaModLoadingContext(modBus);
        modClass.getConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            modBus.post(new RegisterEvent(registry));
        }
        fire(modBus, new FMLCommonSetupEvent());
        if (!dedicated) {
            fire(modBus, new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            GeckoLibCache.loadResources(ResourceManager.INSTANCE);
        }
        for (CreativeModeTab tab : ForgeRegistries.CREATIVE_MODE_TABS.getValues()) {
            out.println("creative tab " + tab.title().getString() + ": "
                    + tab.displayItems().stream().map(s -> s.m_41786_().getString()).collect(Collectors.joining(", ")));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        out.println(dedicated ? "dedicated server started" : "integrated server started");
        if (!dedicated) {
            login();
        }
    }

    /**
     * The bus calls handlers on this thread, one after another, and enqueued work runs right
     * after. Forge instead dispatches these events to mods in parallel and runs enqueued work
     * later on the main thread.
     */
    private static void fire(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    /** The classes of the folder or jar that holds mods.toml. */
    private static List<String> classNames(URL toml) throws Exception {
        List<String> files;
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                files = jar.stream().map(e -> e.getName()).collect(Collectors.toList());
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.map(p -> root.relativize(p).toString().replace('\\', '/')).collect(Collectors.toList());
            }
        }
        return files.stream().filter(f -> f.endsWith(".class") && !f.contains("META-INF"))
                .map(f -> f.substring(0, f.length() - 6).replace('/', '.')).sorted().collect(Collectors.toList());
    }

    private void login() {
        for (SimpleChannel channel : NetworkRegistry.CHANNELS) {
            // Each channel is tested only against its own version, and login stops at the first
            // refusal. Forge's handshake tests each side's accepted-version predicate against the
            // other side's version.
            if (!channel.acceptsVersion(channel.version())) {
                out.println("disconnected: channel " + channel.name() + " refused version " + channel.version());
                return;
            }
        }
        ClientLevel clientLevel = new ClientLevel();
        clientLevel.setGameTime(serverLevel.m_46467_());
        serverPlayer = new ServerPlayer(serverLevel, PLAYER_ID, permission);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = new LocalPlayer(clientLevel, PLAYER_ID, permission);
        minecraft.f_91077_ = null;
        minecraft.m_91152_(null);
        serverPlayer.position = minecraft.f_91074_.position = position;
        serverLevel.updates = packet -> {
            BlockEntity blockEntity = clientLevel.m_7702_(packet.m_131700_());
            if (blockEntity != null) {
                blockEntity.onDataPacket(connection, packet);
            }
        };
        serverLevel.states().forEach(clientLevel::m_46597_);
        for (BlockEntity blockEntity : serverLevel.blockEntities()) {
            clientLevel.m_7702_(blockEntity.m_58899_()).handleUpdateTag(blockEntity.m_5995_());
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        out.println("Player joined the world");
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    @Override
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public boolean hasClient() {
        return minecraft != null;
    }

    /** Runs one typed command; returns false on quit. */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+");
        String cmd = words[0];
        String arg = line.trim().substring(cmd.length()).trim();
        Screen before = minecraft == null ? null : minecraft.f_91080_;
        try {
            switch (cmd) {
                case "", "#" -> { }
                case "quit" -> {
                    return false;
                }
                case "place" -> place(words[1], pos(words, 2));
                case "be" -> be(pos(words, 1));
                case "op" -> {
                    permission = Integer.parseInt(words[1]);
                    for (Player p : players()) {
                        p.permissionLevel = permission;
                    }
                }
                case "walk" -> {
                    position = pos(words, 1);
                    for (Player p : players()) {
                        p.position = position;
                    }
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "rejoin" -> rejoin();
                default -> clientCommand(cmd, arg, words);
            }
        } catch (Exception e) {
            out.println("error: " + e);
        }
        if (minecraft != null && minecraft.f_91080_ != before) {
            out.println(minecraft.f_91080_ == null ? "screen closed" : "screen opened: " + minecraft.f_91080_.title());
        }
        return true;
    }

    private void clientCommand(String cmd, String arg, String[] words) throws Exception {
        if (minecraft == null) {
            out.println("no client on a dedicated server");
            return;
        }
        switch (cmd) {
            case "use" -> use(pos(words, 1), arg.contains("shift"), arg.contains("alt"));
            case "attack" -> attack(pos(words, 1), arg.contains("shift"), arg.contains("alt"));
            case "look" -> minecraft.f_91077_ = new BlockHitResult(pos(words, 1));
            case "render" -> render();
            case "jade" -> out.println("jade overlay: " + ((boolean) MixinLaunch.load("snownee.jade.overlay.OverlayRenderer")
                    .getMethod("shouldShow").invoke(null) ? "shown" : "hidden"));
            case "jei" -> {
                Consumer<Object> registration = plugin -> out.println("jei: " + plugin + " registered recipes on "
                        + (Thread.currentThread().getName().equals("main") ? "the main thread" : "worker thread " + Thread.currentThread().getName()));
                MixinLaunch.load("dev.nolij.toomanyrecipeviewers.JEIPlugins").getMethod("registerRecipes", List.class, Consumer.class)
                        .invoke(null, List.of("minecraft", modId), registration);
            }
            default -> {
                if (!ScreenDriver.handle(cmd, arg, out)) {
                    out.println("unknown command: " + cmd);
                }
            }
        }
    }

    private List<Player> players() {
        List<Player> players = new ArrayList<>();
        if (serverPlayer != null) {
            players.add(serverPlayer);
        }
        if (minecraft != null && minecraft.f_91074_ != null) {
            players.add(minecraft.f_91074_);
        }
        return players;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void place(String name, BlockPos pos) {
        ResourceLocation id = new ResourceLocation(name.contains(":") ? name : modId + ":" + name);
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            out.println("unknown block " + id);
            return;
        }
        serverLevel.m_46597_(pos, block.m_49966_());
        // The client copy is filled straight from the server block entity's update tag at once,
        // not through a network packet as in the game.
        if (minecraft != null) {
            minecraft.f_91073_.m_46597_(pos, block.m_49966_());
            BlockEntity blockEntity = serverLevel.m_7702_(pos);
            if (blockEntity != null) {
                minecraft.f_91073_.m_7702_(pos).handleUpdateTag(blockEntity.m_5995_());
            }
        }
        out.println("placed " + id + " at " + pos);
    }

    private void be(BlockPos pos) {
        BlockEntity server = serverLevel.m_7702_(pos);
        out.println("server: " + (server == null ? "none" : server.m_187481_()));
        if (minecraft != null) {
            BlockEntity client = minecraft.f_91073_.m_7702_(pos);
            out.println("client: " + (client == null ? "none" : client.m_187481_()));
        }
    }

    private void modifiers(boolean shift, boolean alt) {
        Keys.shift = shift;
        Keys.alt = alt;
        for (Player p : players()) {
            p.sneaking = shift;
        }
    }

    /** Posts a click: it stops when cancelled or when the block's use is denied. */
    private static boolean refused(PlayerInteractEvent event) {
        return MinecraftForge.EVENT_BUS.post(event) || event.getUseBlock() == Event.Result.DENY;
    }

    /** A right click: the client's event, then unless cancelled the block's use on the client and on the server. */
    private void use(BlockPos pos, boolean shift, boolean alt) {
        modifiers(shift, alt);
        Level clientLevel = minecraft.f_91073_;
        if (refused(new PlayerInteractEvent.RightClickBlock(minecraft.f_91074_, InteractionHand.MAIN_HAND, pos))) {
            out.println("use cancelled on the client");
            return;
        }
        BlockState state = clientLevel.m_8055_(pos);
        out.println("client use: " + state.m_60734_().m_6227_(state, clientLevel, pos, minecraft.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(pos)));
        if (refused(new PlayerInteractEvent.RightClickBlock(serverPlayer, InteractionHand.MAIN_HAND, pos))) {
            out.println("use cancelled on the server");
            return;
        }
        state = serverLevel.m_8055_(pos);
        out.println("server use: " + state.m_60734_().m_6227_(state, serverLevel, pos, serverPlayer, InteractionHand.MAIN_HAND, new BlockHitResult(pos)));
    }

    /** A left click START: the client's event, then unless cancelled the server's. */
    private void attack(BlockPos pos, boolean shift, boolean alt) {
        modifiers(shift, alt);
        if (refused(new PlayerInteractEvent.LeftClickBlock(minecraft.f_91074_, pos, PlayerInteractEvent.LeftClickBlock.Action.START))) {
            out.println("attack cancelled on the client");
        } else if (refused(new PlayerInteractEvent.LeftClickBlock(serverPlayer, pos, PlayerInteractEvent.LeftClickBlock.Action.START))) {
            out.println("attack cancelled on the server");
        } else {
            out.println("attack reached the block");
        }
    }

    @SuppressWarnings("unchecked")
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // On the server only game time advances. No server block entity ticker and no server
            // or level tick event runs here, unlike the game, which ticks both sides.
            serverLevel.setGameTime(serverLevel.m_46467_() + 1);
            if (minecraft == null) {
                continue;
            }
            ClientLevel level = minecraft.f_91073_;
            level.setGameTime(level.m_46467_() + 1);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            for (BlockEntity blockEntity : level.blockEntities()) {
                BlockState state = blockEntity.m_58900_();
                if (state.m_60734_() instanceof EntityBlock entityBlock) {
                    BlockEntityTicker<BlockEntity> ticker = entityBlock.m_142354_(level, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) blockEntity.m_58903_());
                    if (ticker != null) {
                        ticker.m_155252_(level, blockEntity.m_58899_(), state, blockEntity);
                    }
                }
            }
            minecraft.f_91061_.m_107388_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        out.println("ticked " + count + ", game time " + serverLevel.m_46467_() + (minecraft == null ? "" : ", particles " + minecraft.f_91061_.count()));
    }

    /** One frame: each client block entity's renderer at its block, then the particles; prints what was drawn. */
    @SuppressWarnings("unchecked")
    private void render() {
        Frame.clear();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        for (BlockEntity blockEntity : minecraft.f_91073_.blockEntities()) {
            BlockEntityRendererProvider<BlockEntity> provider = (BlockEntityRendererProvider<BlockEntity>)
                    EntityRenderersEvent.RegisterRenderers.PROVIDERS.get(blockEntity.m_58903_());
            if (provider == null) {
                continue;
            }
            BlockEntityRenderer<BlockEntity> renderer = renderers.computeIfAbsent(blockEntity.m_58903_(),
                    type -> provider.m_173570_(new BlockEntityRendererProvider.Context()));
            PoseStack poseStack = new PoseStack();
            BlockPos pos = blockEntity.m_58899_();
            poseStack.m_85837_(pos.x(), pos.y(), pos.z());
            // Draws at partial tick 0 with full-bright packed light and the no-overlay value, not
            // with light read from the world as the game does.
            renderer.m_6922_(blockEntity, 0.0F, poseStack, buffers, 15728880, OverlayTexture.f_118083_);
            buffers.m_109911_();
        }
        minecraft.f_91061_.render(new Camera(), 0.0F);
        List<String> lines = Frame.lines();
        out.println(lines.isEmpty() ? "nothing drawn" : String.join("\n", lines));
    }

    /** Saves the world, reloads it from the saved tags and logs the player in again. */
    private void rejoin() {
        // The world is kept in memory, not written to disk. Block states are copied, each block
        // entity's saved tag is loaded into a fresh level, and game time carries over; nothing
        // else from the old level survives.
        Map<BlockPos, BlockState> states = new LinkedHashMap<>(serverLevel.states());
        Map<BlockPos, CompoundTag> saved = new HashMap<>();
        for (BlockEntity blockEntity : serverLevel.blockEntities()) {
            saved.put(blockEntity.m_58899_(), blockEntity.m_187481_());
        }
        long time = serverLevel.m_46467_();
        serverLevel = new ServerLevel();
        serverLevel.setGameTime(time);
        states.forEach((pos, state) -> {
            serverLevel.m_46597_(pos, state);
            if (saved.containsKey(pos)) {
                serverLevel.m_7702_(pos).m_142466_(saved.get(pos));
            }
        });
        out.println("world saved and reloaded");
        if (minecraft != null) {
            login();
        }
    }
}
