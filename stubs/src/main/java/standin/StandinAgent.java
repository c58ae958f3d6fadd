// Stand-in loader (stubs/): a Java agent that boots the real Mixin library and passes the mod's and the
// stand-in host's classes through its transformer as they load, as the game's mod loader would.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class StandinAgent {
    /** Prefixes of the classes a mixin may target: the mod and the stand-in host, never libraries. */
    private static final List<String> TRANSFORMED = List.of("net/pelvanor/", "net/minecraft/", "com/mojang/",
            "io/redspace/", "mezz/jei/", "com/snackpirate/", "com/relimer/", "net/neoforged/neoforge/", "net/neoforged/fml/");
    /** Mixin classes whose members were merged into a loaded target class. */
    public static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();
    /** Classes whose mixins failed to apply, with the error. */
    public static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    public static volatile boolean client = true;

    private StandinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        client = !"server".equals(args);
        MixinBootstrap.init();
        Mixins.addConfiguration("mageadditions.mixins.json");
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        com.llamalad7.mixinextras.MixinExtrasBootstrap.init();
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(StandinAgent.class.getModule())), Set.of(), Map.of());
        DEFINE.setAccessible(true);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || name.startsWith("standin/") || TRANSFORMED.stream().noneMatch(name::startsWith)) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    byte[] out = MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
                    if (out != bytes) { recordMerged(out); defineGenerated(loader, out); }
                    return out;
                } catch (Throwable error) {
                    FAILURES.add(dotted + ": " + error);
                    System.err.println("[standin] mixin failed on " + dotted + ": " + error);
                    // Where the game's loader would stop on this error, here the class loads
                    // unchanged and the error is only recorded. Host.main then turns a non-empty
                    // FAILURES into exit status 1.
                    return null;
                } finally {
                    MixinService.LOADED.add(dotted);
                }
            }
        });
    }

    private static final Method DEFINE;
    static {
        try { DEFINE = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class); }
        catch (NoSuchMethodException e) { throw new ExceptionInInitializerError(e); }
    }

    /** Defines the classes Mixin makes for a target it changed (a mixin's inner classes, renamed), as the mod loader does. */
    private static void defineGenerated(ClassLoader loader, byte[] bytes) throws Exception {
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int at = reader.getItem(i);
            if (at == 0 || bytes[at - 1] != 7) continue;
            String name = reader.readUTF8(at, buffer);
            // Only nested-class names that have no class file on the class path are generated, and
            // they are defined straight into the loader that is loading the target.
            if (!name.contains("$") || loader.getResource(name + ".class") != null) continue;
            byte[] generated = MixinService.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
            if (generated != null) DEFINE.invoke(loader, name.replace('/', '.'), generated, 0, generated.length);
        }
    }

    /** Reads the {@code @MixinMerged(mixin = ...)} marks that Mixin leaves on the members it adds. */
    private static void recordMerged(byte[] bytes) {
        AnnotationVisitor merged = new AnnotationVisitor(Opcodes.ASM9) {
            @Override public void visit(String key, Object value) { if ("mixin".equals(key)) APPLIED.add(String.valueOf(value)); }
        };
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public void visit(int version, int access, String n, String s, String sup, String[] interfaces) {
                for (String type : interfaces) if (type.startsWith("net/pelvanor/mageadditions/mixin/")) APPLIED.add(type.replace('/', '.'));
            }
            @Override public MethodVisitor visitMethod(int access, String n, String d, String s, String[] e) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return desc.endsWith("/MixinMerged;") ? merged : null;
                    }
                };
            }
            @Override public FieldVisitor visitField(int access, String n, String d, String s, Object v) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return desc.endsWith("/MixinMerged;") ? merged : null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }
}
