// Stand-in for FML's FMLPaths (stubs/): only the config directory, set by the stand-in host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;
    private Path path = Path.of("config");
    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
