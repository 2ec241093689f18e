package com.ixrevia.gif;

import android.graphics.Bitmap;

import com.ixrevia.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This decodes a GIF87a/GIF89a stream on its own thread into a ring of Frames. Each image is
 * drawn onto a canvas the size of the logical screen, and a copy of the canvas becomes the
 * frame's ARGB_8888 bitmap. The listener hears about every frame as soon as it is ready.
 */
public class GifDecoder extends Thread {

	private static final String TAG = "GifDecoder";
	/**
	 * GIF codes are at most 12 bits wide, so the string table holds 4096 entries.
	 */
	private static final int MAX_CODES = 4096;
	// frames with no delay (or 1/100 s) would spin the player, so they get this many ms
	private static final int MIN_DELAY = 100;
	// interlaced rows come in four passes: first row and row step of each pass
	private static final int[] PASS_START = { 0, 4, 2, 1 };
	private static final int[] PASS_STEP = { 8, 8, 4, 2 };

	private InputStream source;
	private DataInputStream in;
	private FrameListener listener;

	// The ring of decoded frames; current is the frame nextFrame() hands out next.
	private Frame first, last, current;
	private int frameCount = 0;
	private volatile boolean released = false;

	// logical screen
	private int width, height;
	private int[] globalTable;
	private int bgColor;
	private int[] canvas;

	// Graphic Control Extension values; they apply to the next image only
	private int delay, transIndex = -1, dispose;

	// the previous image's disposal, carried out before the next image is drawn
	private int lastDispose, lastX0, lastY0, lastX1, lastY1;
	private boolean lastTransparent;
	private int[] saved;

	// LZW string table, kept as prefix code + last byte, and the stack used to unwind it
	private final short[] prefix = new short[MAX_CODES];
	private final byte[] suffix = new byte[MAX_CODES];
	private final byte[] stack = new byte[MAX_CODES + 1];

	public GifDecoder() {
		super(TAG);
	}

	public void setFrameListener(FrameListener l) {
		listener = l;
	}

	public void setSource(InputStream in) {
		source = in;
	}

	@Override
	public void run() {
		// Stays false on any exception, so the listener gets false and the count of frames decoded
		// so far.
		boolean ok = false;
		try {
			if ( source == null )
				throw new IOException("no source");
			in = new DataInputStream(new BufferedInputStream(source));
			readHeader();
			ok = readContents();
		} catch ( IOException | RuntimeException e ) {
			// RuntimeException: corrupt data that got past the checks
			Logger.error(TAG, "bad gif: " + e);
		} catch ( OutOfMemoryError e ) {
			Logger.error(TAG, "gif too large: " + e);
		} finally {
			try {
				if ( source != null )
					source.close();
			} catch ( IOException e ) {
				// nothing left to do with it
			}
			// Both are screen-sized buffers needed only while decoding.
			canvas = null;
			saved = null;
		}
		// After release() nobody is listening any more.
		if ( !released && listener != null )
			listener.onFrame(ok, ok ? -1 : getFrameCount());
	}

	/** The first frame's bitmap, or null before it has been decoded. */
	public synchronized Bitmap getFrame() {
		return first == null ? null : first.bitmap;
	}

	public synchronized int getFrameCount() {
		return frameCount;
	}

	/** Returns the current frame and moves on to the next one in the ring, or null if none. */
	public synchronized Frame nextFrame() {
		if ( first == null )
			return null;
		if ( current == null )
			current = first;
		Frame f = current;
		current = f.next;
		return f;
	}

	/** Recycles all bitmaps and drops the ring. Decoding stops after the image in progress. */
	public synchronized void release() {
		released = true;
		Frame f = first;
		// The ring is circular, so the walk is bounded by frameCount rather than by a null next.
		for ( int i = 0; i < frameCount; i++ ) {
			if ( f.bitmap != null )
				f.bitmap.recycle();
			f.bitmap = null;
			f = f.next;
		}
		first = last = current = null;
		frameCount = 0;
	}

	/** Links a new frame in at the end of the ring; returns the new count, or 0 if released. */
	private synchronized int addFrame(Frame f) {
		// A frame finished after release() is recycled because nobody will show it. 0 tells
		// readContents to stop.
		if ( released ) {
			f.bitmap.recycle();
			return 0;
		}
		if ( first == null )
			first = f;
		else
			last.next = f;
		last = f;
		// Relinking the last frame to first on every add lets nextFrame cycle without wrapping by
		// hand.
		f.next = first;
		return ++frameCount;
	}

	private void readHeader() throws IOException {
		byte[] sig = new byte[6];
		in.readFully(sig);
		// Only "GIF" is checked. The version bytes are not.
		if ( sig[0] != 'G' || sig[1] != 'I' || sig[2] != 'F' )
			throw new IOException("not a GIF");
		width = readShort();
		height = readShort();
		int packed = read();
		int bgIndex = read();
		read(); // pixel aspect ratio, ignored
		if ( width == 0 || height == 0 )
			throw new IOException("empty logical screen");
		if ( (packed & 0x80) != 0 ) {
			globalTable = readColorTable(packed & 7);
			// An index outside the table falls back to 0, which is fully transparent in ARGB.
			bgColor = bgIndex < globalTable.length ? globalTable[bgIndex] : 0;
		}
		// For example, a 320x240 screen takes 76,800 ints.
		canvas = new int[width * height];
	}

	/** Reads blocks up to the trailer; true if at least one frame came out. */
	private boolean readContents() throws IOException {
		while ( !released ) {
			// in.read() returns -1 at the end instead of throwing, which lets a truncated file
			// still count as finished.
			int code = in.read();
			if ( code == 0x2C ) { // image descriptor
				int n = addFrame(readImage());
				if ( n == 0 )
					return false;
				if ( listener != null && !released )
					listener.onFrame(true, n);
			} else if ( code == 0x21 ) { // extension
				readExtension();
			} else if ( code == 0x3B || code == -1 ) { // trailer, or a stream that just stops
				return getFrameCount() > 0;
			} else if ( code != 0 ) { // stray zero bytes are tolerated
				throw new IOException("unknown block 0x" + Integer.toHexString(code));
			}
		}
		return false;
	}

	private void readExtension() throws IOException {
		int label = read();
		byte[] b = readData();
		// Only the Graphic Control Extension matters; application, comment and plain text
		// extensions are skipped.
		if ( label == 0xF9 && b.length >= 4 ) {
			int packed = b[0] & 0xFF;
			dispose = (packed >> 2) & 7;
			// The field is in hundredths of a second, so 5 becomes 50 ms.
			delay = ((b[1] & 0xFF) | (b[2] & 0xFF) << 8) * 10;
			// -1 means no transparent colour, since real indices are 0..255.
			transIndex = (packed & 1) != 0 ? b[3] & 0xFF : -1;
		}
	}

	private Frame readImage() throws IOException {
		int fx = readShort(), fy = readShort(), fw = readShort(), fh = readShort();
		int packed = read();
		int[] table = (packed & 0x80) != 0 ? readColorTable(packed & 7) : globalTable;
		if ( table == null )
			throw new IOException("no colour table");
		boolean interlaced = (packed & 0x40) != 0;
		int minCodeSize = read();
		byte[] pixels = new byte[fw * fh];
		int n = decode(minCodeSize, readData(), pixels);

		// The previous image is disposed first and the snapshot for disposal 3 is taken after
		// that. Restoring therefore brings back the canvas as it was just before this image.
		disposeLast();
		if ( dispose == 3 )
			saved = canvas.clone();
		draw(pixels, n, table, fx, fy, fw, fh, interlaced);

		lastDispose = dispose;
		lastTransparent = transIndex >= 0;
		// Clamped to the screen so that disposal 2 never fills outside the canvas.
		lastX0 = Math.min(fx, width);
		lastY0 = Math.min(fy, height);
		lastX1 = Math.min(fx + fw, width);
		lastY1 = Math.min(fy + fh, height);

		Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		// 0 or 1 hundredths (0 or 10 ms) become MIN_DELAY.
		Frame frame = new Frame(bitmap, delay <= 10 ? MIN_DELAY : delay);
		// Reset here so a Graphic Control Extension only ever applies to the image right after it.
		delay = 0;
		transIndex = -1;
		dispose = 0;
		return frame;
	}

	/** Undoes the previous image as its disposal method asks (1 and 0 keep it). */
	private void disposeLast() {
		if ( lastDispose == 2 ) {
			// restore to background; transparent images clear to transparent instead
			int c = lastTransparent ? 0 : bgColor;
			for ( int y = lastY0; y < lastY1; y++ )
				Arrays.fill(canvas, y * width + lastX0, y * width + lastX1, c);
		} else if ( lastDispose == 3 && saved != null ) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		saved = null;
	}

	/** Paints the first n decoded indices onto the canvas, skipping transparent pixels. */
	private void draw(byte[] pixels, int n, int[] table, int fx, int fy, int fw, int fh,
			boolean interlaced) {
		int pass = 0, line = 0;
		for ( int row = 0; row < fh; row++ ) {
			int y = row;
			if ( interlaced ) {
				// For fh = 10 the rows come out as 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
				while ( line >= fh ) // this pass is done, go to the next one
					line = PASS_START[++pass];
				y = line;
				line += PASS_STEP[pass];
			}
			int dy = fy + y;
			for ( int x = 0; x < fw; x++ ) {
				// s follows the transmission order (row), not the screen row y.
				int s = row * fw + x;
				if ( s >= n )
					return; // the data ran out, the rest stays as it was
				int idx = pixels[s] & 0xFF;
				// Indices past the table and pixels off the screen are skipped instead of written.
				if ( idx != transIndex && idx < table.length && dy < height && fx + x < width )
					canvas[dy * width + fx + x] = table[idx];
			}
		}
	}

	/** LZW-decodes data into out; returns how many pixel indices were produced. */
	private int decode(int minSize, byte[] data, byte[] out) throws IOException {
		// Above 11, the first code size would already exceed 12 bits.
		if ( minSize < 1 || minSize > 11 )
			throw new IOException("bad LZW code size " + minSize);
		// For example, minSize 8 gives clear 256, end 257, first free code 258, and 9-bit codes.
		int clear = 1 << minSize, end = clear + 1;
		int codeSize = minSize + 1, next = clear + 2;
		int prev = -1, firstByte = 0, n = 0, pos = 0, bits = 0, bitCount = 0;
		// Root codes stand for themselves. Only the suffix is read for them.
		for ( int i = 0; i < clear; i++ )
			suffix[i] = (byte) i;

		while ( n < out.length ) {
			// codes are packed least significant bit first
			while ( bitCount < codeSize ) {
				if ( pos >= data.length )
					return n;
				bits |= (data[pos++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;

			if ( code == clear ) {
				codeSize = minSize + 1;
				next = clear + 2;
				prev = -1;
				continue;
			}
			if ( code == end )
				break;
			if ( prev == -1 ) { // first code after a clear: a single root
				// Only a root can follow a clear. Anything else ends decoding with what has been
				// produced so far.
				if ( code > clear )
					break;
				out[n++] = (byte) code;
				prev = firstByte = code;
				continue;
			}

			int cur = code, top = 0;
			// The encoder may send the code it is defining at this very step, the KwKwK case.
			if ( code >= next ) {
				// the code being defined right now: previous string plus its own first byte
				if ( code > next )
					break;
				stack[top++] = (byte) firstByte;
				code = prev;
			}
			// Codes up to end are roots, so the walk stops at the string's first byte.
			while ( code > end ) { // unwind the string back to its root
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			firstByte = code;
			stack[top++] = (byte) code;

			// Once the table is full, no entries are added and the width stays 12 until the next
			// clear.
			if ( next < MAX_CODES ) {
				prefix[next] = (short) prev;
				suffix[next] = (byte) firstByte;
				next++;
				// The width grows when next reaches 2^codeSize, for example from 9 to 10 bits at
				// code 512.
				if ( next == 1 << codeSize && codeSize < 12 )
					codeSize++;
			}
			prev = cur;
			// The stack holds the string reversed. Bytes beyond out.length are dropped.
			while ( top > 0 && n < out.length )
				out[n++] = stack[--top];
		}
		return n;
	}

	private int[] readColorTable(int sizeBits) throws IOException {
		// Size bits 0 give 2 entries, and 7 give 256.
		int count = 2 << sizeBits;
		byte[] b = new byte[count * 3];
		in.readFully(b);
		int[] table = new int[count];
		for ( int i = 0, j = 0; i < count; i++, j += 3 )
			table[i] = 0xFF000000 | (b[j] & 0xFF) << 16 | (b[j + 1] & 0xFF) << 8 | (b[j + 2] & 0xFF);
		return table;
	}

	/** Reads a chain of data sub-blocks up to the zero-length terminator. */
	private byte[] readData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[255];
		int size;
		// A zero-length block ends the chain.
		while ( (size = read()) > 0 ) {
			in.readFully(block, 0, size);
			out.write(block, 0, size);
		}
		return out.toByteArray();
	}

	private int read() throws IOException {
		return in.readUnsignedByte(); // EOFException when the stream is cut short
	}

	private int readShort() throws IOException {
		// GIF stores 16-bit values little-endian.
		return read() | read() << 8;
	}
}
