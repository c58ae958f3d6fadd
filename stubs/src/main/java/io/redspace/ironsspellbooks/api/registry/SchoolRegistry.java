// Stand-in for Iron's SchoolRegistry (stubs/): only the school id this mod names.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    public static final ResourceLocation NATURE_RESOURCE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "nature");
    private SchoolRegistry() {}
}
