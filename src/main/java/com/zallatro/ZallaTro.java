/*
 * Registers the mod's two blocks, their block items, their block entity types and one creative tab
 * through deferred registers, and wires up the event handlers that drive them. The constructor
 * attaches the registers, GeckoLib, the network channel and common setup to the mod bus, then
 * subscribes this instance to the Forge bus. Model and particle rescans run at common setup, at
 * client setup and at each client login. Guarded clicks on a model block are cancelled: the client
 * handlers send a RotateModelC2SPacket, while onLeftClickBlockServer shrinks the model by the
 * configured step.
 */
package com.zallatro;

import com.zallatro.block.ModelBlock;
import com.zallatro.block.ParticleEmitterBlock;
import com.zallatro.block.entity.ModelBlockEntity;
import com.zallatro.block.entity.ParticleEmitterBlockEntity;
import com.zallatro.client.renderer.ModelBlockRenderer;
import com.zallatro.config.InteractionConfig;
import com.zallatro.model.RuntimeModelRegistry;
import com.zallatro.network.NetworkHandler;
import com.zallatro.network.RotateModelC2SPacket;
import com.zallatro.particle.ConfiguredParticleRegistry;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod(ZallaTro.MODID)
public class ZallaTro {
    /**
     * Namespace of every entry registered below and the modid of both nested subscribers, so
     * changing it changes every registered id.
     */
    public static final String MODID = "zallatro";
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    public static final RegistryObject<Block> MODEL_BLOCK =
            BLOCKS.register("model_block", ModelBlock::new);

    /**
     * The item and block entity suppliers call MODEL_BLOCK.get() inside lambdas because a
     * RegistryObject can only be read once its registry event has filled it.
     */
    public static final RegistryObject<Item> MODEL_BLOCK_ITEM =
            ITEMS.register("model_block", () -> new BlockItem(MODEL_BLOCK.get(), new Item.Properties()));

    /**
     * ModelBlockEntity's constructor reads this RegistryObject back, so an entity can only be
     * created after this supplier has run.
     */
    public static final RegistryObject<BlockEntityType<ModelBlockEntity>> MODEL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("model_block",
                    () -> BlockEntityType.Builder.m_155273_(ModelBlockEntity::new, MODEL_BLOCK.get()).m_58966_(null));

    public static final RegistryObject<Block> PARTICLE_EMITTER_BLOCK =
            BLOCKS.register("particle_emitter_block", ParticleEmitterBlock::new);

    public static final RegistryObject<Item> PARTICLE_EMITTER_BLOCK_ITEM =
            ITEMS.register("particle_emitter_block",
                    () -> new BlockItem(PARTICLE_EMITTER_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<BlockEntityType<ParticleEmitterBlockEntity>> PARTICLE_EMITTER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("particle_emitter_block",
                    () -> BlockEntityType.Builder.m_155273_(ParticleEmitterBlockEntity::new,
                            PARTICLE_EMITTER_BLOCK.get()).m_58966_(null));

    /**
     * The icon and the display contents are lambdas, so the items are looked up when the tab calls
     * them rather than when this field initialises. Output receives the model block item first,
     * then the particle emitter item.
     */
    public static final RegistryObject<CreativeModeTab> ZALLATRO_TAB =
            CREATIVE_MODE_TABS.register(MODID, () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.zallatro"))
                    .m_257737_(() -> new ItemStack(MODEL_BLOCK_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(MODEL_BLOCK_ITEM.get());
                        output.m_246326_(PARTICLE_EMITTER_BLOCK_ITEM.get());
                    })
                    .m_257652_()
            );

    public ZallaTro() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        GeckoLib.initialize();
        // Runs in the constructor, before any handler below can send a RotateModelC2SPacket on
        // NetworkHandler.CHANNEL.
        NetworkHandler.register();

        modEventBus.addListener(this::commonSetup);

        // Each deferred register must be attached to the mod bus here; otherwise its entries never
        // register and the RegistryObject.get() calls throughout fail.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);

        // Registering an instance subscribes only its non-static @SubscribeEvent methods,
        // onServerStarting and onLeftClickBlockServer; the nested classes join through their own
        // annotations.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Loads InteractionConfig, whose scale step onLeftClickBlockServer reads, then performs the
     * first scans; on a client, rescan() is called again at client setup and at every login.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");
        InteractionConfig.load();
        LOGGER.info("DIRT BLOCK >> {}", ForgeRegistries.BLOCKS.getKey(Blocks.f_50493_));
        
        // Инициализируем сканирование в common setup
        RuntimeModelRegistry.rescan();
        ConfiguredParticleRegistry.rescan();
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Acts only on the copy of the event whose level reports m_5776_() false. Every click that
     * passes the first three guards is denied and cancelled, but the scale changes only for
     * Action.START when m_20310_(2) holds and the block entity is a ModelBlockEntity; other clicks
     * are swallowed without change. With a step of 0.1, a scale of 1.0 becomes 0.9, while at 0.1
     * the entity's clamp leaves it unchanged.
     */
    @SubscribeEvent
    public void onLeftClickBlockServer(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().m_5776_()) return;

        if (!event.getEntity().m_6144_()) return;
        if (event.getLevel().m_8055_(event.getPos()).m_60734_() != MODEL_BLOCK.get()) return;

        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START && event.getEntity().m_20310_(2) && event.getLevel().m_7702_(event.getPos()) instanceof ModelBlockEntity modelBlockEntity) {
            modelBlockEntity.adjustModelScale(-InteractionConfig.getScaleStepValue());
        }

        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCanceled(true);
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Render layers are set through enqueueWork so they run on the main thread; the
            // rescans below run directly in the handler instead. Both blocks get the same
            // RenderType.m_110466_() layer.
            event.enqueueWork(() -> {
                ItemBlockRenderTypes.setRenderLayer(MODEL_BLOCK.get(), RenderType.m_110466_());
                ItemBlockRenderTypes.setRenderLayer(PARTICLE_EMITTER_BLOCK.get(), RenderType.m_110466_());
            });
            
            // Сканируем модели и кастомные частицы при запуске клиента
            RuntimeModelRegistry.rescan();
            ConfiguredParticleRegistry.rescan();
            LOGGER.info("HELLO FROM CLIENT SETUP");
            LOGGER.info("MINECRAFT NAME >> {}", Minecraft.m_91087_().m_91094_().m_92546_());
        }

        @SubscribeEvent
        public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
            // The factory ignores its context and builds a new ModelBlockRenderer on each call;
            // the particle emitter type gets no renderer here.
            event.registerBlockEntityRenderer(MODEL_BLOCK_ENTITY.get(), context -> new ModelBlockRenderer());
        }
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent is posted for both the START and END phases, so filtering on END
            // advances model animations once per client tick.
            if (event.phase == TickEvent.Phase.END) {
                // Тик клиентских моделей ModelBlock, чтобы анимации проигрывались
                RuntimeModelRegistry.tickClientAnimations();
            }
        }

        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            // RightClickBlock is posted once for each hand; keeping only MAIN_HAND stops one click
            // from sending two packets.
            if (event.getHand() != InteractionHand.MAIN_HAND) return;
            // Both m_6144_() on the player and Screen.m_96639_() must be true; otherwise the click
            // proceeds normally.
            if (!event.getEntity().m_6144_() || !Screen.m_96639_()) return;
            if (event.getLevel().m_8055_(event.getPos()).m_60734_() != MODEL_BLOCK.get()) return;

            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);

            // true here and false in onLeftClickBlock is the only difference between the two
            // rotate packets. The integrated server posts its own copy of the event, which is
            // cancelled too but sends nothing.
            if (event.getLevel().m_5776_()) {
                NetworkHandler.CHANNEL.sendToServer(new RotateModelC2SPacket(event.getPos(), true));
            }
        }

        @SubscribeEvent
        public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
            // Checks the same three conditions as onRightClickBlock in another order, but with no
            // hand, side or Action filter. Each posted LeftClickBlock that passes them is
            // cancelled and sends one packet carrying false.
            if (!event.getEntity().m_6144_()) return;
            if (event.getLevel().m_8055_(event.getPos()).m_60734_() != MODEL_BLOCK.get()) return;
            if (!Screen.m_96639_()) return;

            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);

            NetworkHandler.CHANNEL.sendToServer(new RotateModelC2SPacket(event.getPos(), false));
        }

        /**
         * Перерегистрируем модели и кастомные частицы при каждом подключении игрока (в том числе повторном
         * заходе в тот же игровой мир).
         */
        @SubscribeEvent
        public static void onLogIn(ClientPlayerNetworkEvent.LoggingIn event) {
            LOGGER.info("[ZallaTro] ClientPlayerNetworkEvent.LoggingIn: вызываем rescan()");
            RuntimeModelRegistry.rescan();
            ConfiguredParticleRegistry.rescan();
            // Logged after both scans so that getModelIds() shows what this login's rescan found.
            LOGGER.info("[ZallaTro] LoggingIn rescan завершён, найдено моделей: {}", RuntimeModelRegistry.getModelIds());
        }
    }
}
