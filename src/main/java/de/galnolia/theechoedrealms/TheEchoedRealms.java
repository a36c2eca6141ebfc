/*
 * Sets up the mod when the loader constructs it: it attaches the block, item, block entity,
 * creative tab and menu registers to the mod event bus and subscribes a payload registration
 * handler. The static registers are filled as other classes load. That is why the constructor
 * touches EchoedRealmsRegisters and each block entity's TYPE field before the registry events
 * fire. Four serverbound packet types are bound to their static handle methods, and each handler
 * runs when a client sends that packet.
 */
package de.galnolia.theechoedrealms;

import com.mojang.logging.LogUtils;

import de.galnolia.theechoedrealms.blocks.EchoedRealmsRegisters;
import de.galnolia.theechoedrealms.entities.SculkEchoTransferBlockEntity;
import de.galnolia.theechoedrealms.entities.SculkEchoTransitBlockEntity;
import de.galnolia.theechoedrealms.network.TransferModeChangePacket;
import de.galnolia.theechoedrealms.network.TransitModeChangePacket;
import de.galnolia.theechoedrealms.network.TransitRenamePacket;
import de.galnolia.theechoedrealms.network.TransitTeleportPacket;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(TheEchoedRealms.MODID)
public class TheEchoedRealms {
    public static final String MODID = "the_echoed_realms";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared deferred registers that other classes add entries to from their static initializers;
     * nothing reaches the game until the register is attached to the bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(TheEchoedRealms.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(TheEchoedRealms.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * The tab's icon and contents are suppliers, so the item holders are only resolved once the
     * tab is built after registration, not when this field initializes.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = CREATIVE_MODE_TABS.register("tab", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.the_echoed_realms"))
                    .icon(() -> new ItemStack(EchoedRealmsRegisters.SCULK_NODE_ITEM.get()))
                    .displayItems((params, output) -> {
                        output.accept(EchoedRealmsRegisters.SCULK_NODE_ITEM.get());
                        output.accept(EchoedRealmsRegisters.SCULK_ECHO_TRANSIT_ITEM.get());
                        output.accept(EchoedRealmsRegisters.SCULK_WRENCH.get());
                    }).build());


    public TheEchoedRealms(IEventBus modEventBus, ModContainer modContainer) {
        // Attaching before EchoedRealmsRegisters loads is fine because deferred entries can still
        // be added until the registry event fires on the bus.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // The body is empty; calling it forces EchoedRealmsRegisters to load, which runs its
        // static field initializers and queues its blocks, items and menus.
        EchoedRealmsRegisters.init();
        // MENU_TYPES is declared in EchoedRealmsRegisters, so it only exists after the class load
        // triggered just above.
        EchoedRealmsRegisters.MENU_TYPES.register(modEventBus);
        // getClass() on the static TYPE loads the block entity class now and runs its static
        // initializers, so whatever they set up happens during construction.
        SculkEchoTransferBlockEntity.TYPE.getClass();
        SculkEchoTransitBlockEntity.TYPE.getClass();
        modEventBus.addListener(this::registerPayloads);
        LOGGER.info("The Echoed Realms Mod Initialized");
    }
    /**
     * Called on the mod bus while payload handlers are being registered; each entry pairs a
     * packet's type, its stream codec and the code that runs on receipt.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned under this mod id, so client and server must agree on the
        // version string for these payloads to be accepted.
        final PayloadRegistrar registrar = event.registrar(MODID).versioned("1.0.0");

        // Registriere Client->Server Pakete
        registrar.playToServer(
                TransferModeChangePacket.TYPE,
                TransferModeChangePacket.CODEC,
                (payload, context) -> {
                    TransferModeChangePacket.handle(payload, context);
                }
        );

        registrar.playToServer(
                TransitModeChangePacket.TYPE,
                TransitModeChangePacket.CODEC,
                (payload, context) -> {
                    TransitModeChangePacket.handle(payload, context);
                }
        );
        registrar.playToServer(
                TransitRenamePacket.TYPE,
                TransitRenamePacket.CODEC,
                (payload, context) -> {
                    TransitRenamePacket.handle(payload, context);
                }
        );
        registrar.playToServer(
                TransitTeleportPacket.TYPE,
                TransitTeleportPacket.CODEC,
                (payload, context) -> {
                    TransitTeleportPacket.handle(payload, context);
                }
        );

    }
}
