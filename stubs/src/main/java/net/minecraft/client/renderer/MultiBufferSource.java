// Stand-in for Minecraft's MultiBufferSource (stubs/): a buffer source whose batches draw nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        /**
         * Empty here; Minecraft draws every pending batch.
         */
        public void endBatch() {}
    }
}
