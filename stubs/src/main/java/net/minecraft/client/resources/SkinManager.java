// Stand-in for Minecraft's SkinManager (stubs/): reads the arm model from a profile's unsigned textures property.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        for (Property textures : profile.getProperties().get("textures")) {
            try {
                JsonObject skin = JsonParser.parseString(new String(Base64.getDecoder().decode(textures.value()), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("textures").getAsJsonObject("SKIN");
                JsonObject metadata = skin == null ? null : skin.getAsJsonObject("metadata");
                if (metadata != null && metadata.has("model") && "slim".equals(metadata.get("model").getAsString())) return new PlayerSkin(PlayerSkin.Model.SLIM);
            } catch (RuntimeException malformed) {
                // A textures value that is not base64 JSON gives the default model.
            }
        }
        // Always WIDE here; Minecraft picks the default model from the profile UUID.
        return new PlayerSkin(PlayerSkin.Model.WIDE);
    }
}
