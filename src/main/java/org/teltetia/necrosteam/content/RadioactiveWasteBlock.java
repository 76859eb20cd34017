package org.teltetia.necrosteam.content;

import net.minecraft.world.level.block.Block;

/**
 * Glowing waste that irradiates players within a few blocks, even under a roof. The block itself
 * only marks the hazard: RadiationManager searches for it around each player.
 */
public final class RadioactiveWasteBlock extends Block {

    public RadioactiveWasteBlock(Properties properties) {
        super(properties);
    }
}
