// Stand-in for an emoji rasterizer: its cached glyph check and its metadata table entry.
package androidx.emoji2.text;

import java.nio.ByteBuffer;

public final class EmojiRasterizer {
    public int hasGlyph;
    public final Item item;

    public EmojiRasterizer(ByteBuffer buffer, int position) {
        this.item = new Item(buffer, position);
    }

    public Item getMetadataItem() {
        return item;
    }

    /** A flatbuffer table: fields are found through the vtable that precedes it. */
    public static final class Item {
        public final Object buffer;
        public final int position;

        public Item(ByteBuffer buffer, int position) {
            this.buffer = buffer;
            this.position = position;
        }

        public int offset(int field) {
            ByteBuffer data = (ByteBuffer) buffer;
            int vtable = position - data.getInt(position);
            return field < data.getShort(vtable) ? data.getShort(vtable + field) : 0;
        }
    }
}
