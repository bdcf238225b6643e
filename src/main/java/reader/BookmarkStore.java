/*
 * Persists the reading position and a list of bookmarks in the record store "bookmarks", always as
 * record 1. The constructor either loads that record or creates it, and every mutator then
 * rewrites the whole record through save. The position and each bookmark are three ints each:
 * chapter, page and scroll, in that order.
 */
package reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BookmarkStore {
	private RecordStore store;
	private int[] position;
	private Vector bookmarks;

	/**
	 * Failing to open the store is fatal. Failing to read record 1, as with a freshly created
	 * store, falls back to position 0,0,0 and no bookmarks. The one-byte record added first gives
	 * save a record to overwrite, because setRecord cannot create one.
	 */
	public BookmarkStore() {
		try {
			this.store = RecordStore.openRecordStore("bookmarks", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}

		try {
			this.loadState(this.store.getRecord(1));
		} catch (RecordStoreException e) {
			this.position = new int[]{0, 0, 0};
			this.bookmarks = new Vector();

			try {
				this.store.addRecord(new byte[]{0}, 0, 1);
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}

			this.save();
		}

	}

	/**
	 * Reads the format that save writes: three position ints, a bookmark count, then three ints
	 * per bookmark. A truncated record throws, and the exception is turned into a
	 * RuntimeException.
	 */
	private void loadState(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dids = new DataInputStream(bis);
			this.bookmarks = new Vector();
			this.position = new int[3];
			this.position[0] = dids.readInt();
			this.position[1] = dids.readInt();
			this.position[2] = dids.readInt();

			for(int i = dids.readInt(); i > 0; --i) {
				int[] bookmark = new int[]{dids.readInt(), dids.readInt(), dids.readInt()};
				this.bookmarks.addElement(bookmark);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}

	}

	/**
	 * The record size is 16 bytes plus 12 per bookmark; with two bookmarks it is 16 + 24 = 40
	 * bytes.
	 */
	private void save() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.position[0]);
			dos.writeInt(this.position[1]);
			dos.writeInt(this.position[2]);
			int bookmarkc = this.bookmarks.size();
			dos.writeInt(bookmarkc);

			for(int i = 0; i < bookmarkc; ++i) {
				int[] bookmark = (int[])this.bookmarks.elementAt(i);
				dos.writeInt(bookmark[0]);
				dos.writeInt(bookmark[1]);
				dos.writeInt(bookmark[2]);
			}

			byte[] data = baos.toByteArray();
			this.store.setRecord(1, data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} catch (RecordStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}

	}

	/**
	 * Returns the live array. Writing into it changes the position without saving it, so
	 * setPosition is the way to persist a change.
	 */
	public final int[] getPosition() {
		return this.position;
	}

	public final void setPosition(int chapter, int page, int scroll) {
		this.position[0] = chapter;
		this.position[1] = page;
		this.position[2] = scroll;
		this.save();
	}

	public final int getBookmarkCount() {
		return this.bookmarks.size();
	}

	public final void addBookmark(int chapter, int page, int scroll) {
		this.bookmarks.addElement(new int[]{chapter, page, scroll});
		this.save();
	}

	/**
	 * Later bookmarks shift down by one index, and an index out of range throws from the Vector
	 * before anything is saved.
	 */
	public final void removeBookmark(int index) {
		this.bookmarks.removeElementAt(index);
		this.save();
	}

	/**
	 * Unlike getPosition, this returns a copy, so callers cannot alter a stored bookmark.
	 */
	public final int[] getBookmark(int index) {
		int[] bookmark = (int[])this.bookmarks.elementAt(index);
		return new int[]{bookmark[0], bookmark[1], bookmark[2]};
	}

	public final void close() {
		try {
			this.store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
}
