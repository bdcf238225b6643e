/*
 * Splits one page of chars, taken from a PageSource at construction, into lines that fit a pixel
 * width in the given Font. getLine, getLineOffset and findLine call layoutWord until enough lines
 * exist. layoutWord scans one word, measures it, and either adds it to the line being built or
 * closes that line through addSegment. addSegment derives each line's offset from the running sum
 * of earlier lengths, so lines are contiguous and cover the text in order.
 */
package reader;

import javax.microedition.lcdui.Font;

/**
 * Lays out one page's text into lines lazily, one word per layoutWord call. Each line is stored as
 * an offset and length into the page's char array.
 */
public final class LineWrapper
{
    private int width;
    private Font font;
    private char[] text;
    private int textLength;
    private int position;
    /**
     * Start of the word being measured; every branch of layoutWord advances it by the word's
     * length, so it trails position by one word.
     */
    private int lineStart = 0;
    private int index;
    private int remainingWidth;
    private byte[] lengths;
    /**
     * Start of the line being filled; text before it is already in the line tables.
     */
    private int emittedStart = 0;
    private int lineCount;
    private byte wordLength = 0;
    private short[] offsets;
    private short runningOffset;

    boolean hasMore = true;

    public LineWrapper(final Font font, final int width,
                       final PageSource pageSource, final int index)
    {
        this.width = width;
        this.font = font;
        this.index = index;
        this.text = pageSource.getPageChars(index);
        this.offsets = new short[1024];
        this.lengths = new byte[1024];
        this.lineCount = 0;
        this.position = 0;
        this.remainingWidth = width;
        this.textLength = text.length;
    }

    final void layoutWord()
    {
        // Scan the next word up to and including its separator
        if (position == textLength)
            wordLength = -1;
        else {
            char c;
            int len = position;

            // This reads at least one char, so wordLength is never 0 here. The last word may end
            // without a separator.
            for (;
                 (c = text[len++]) != ' ' && c != '\n' &&
                 c != '\r' && c != '\t' && c != '\001' &&
                 len < textLength;
                 );

            // The scan has already stepped past a '\001', and this takes one more character into
            // the word as well.
            if (c == '\001')
                ++len;
            wordLength = (byte)(len - position);
            position = len;
        }

        if (wordLength > 0) {
            char c;
            // A trailing newline is left out of the width, so the word "end" followed by a newline
            // is measured as 3 characters.
            int width = (c = text[lineStart + wordLength - 1]) == '\n'
                ? font.charsWidth(text, lineStart, wordLength - 1)
                : font.charsWidth(text, lineStart, wordLength);

            if (width > remainingWidth) {
                // The word does not fit, so the words before it become a line; if the word alone
                // is wider than the full width, that line is empty.
                addSegment(lineStart - emittedStart);
                emittedStart = lineStart;
                if (c != '\n') {
                    lineStart += wordLength;
                    remainingWidth = this.width - width;
                    return;
                }
                else {
                    // A word ending in a newline then forms a line of its own, and the next line
                    // starts empty with the full width.
                    addSegment(wordLength);
                    emittedStart = lineStart + wordLength;
                    lineStart = emittedStart;
                    remainingWidth = this.width;
                    return;
                }
            }
            else if (c == '\n') {
                // The word fits and ends with a newline, so the line closes with the newline
                // included.
                addSegment(lineStart + wordLength - emittedStart);
                emittedStart = lineStart + wordLength;
                lineStart = emittedStart;
                remainingWidth = this.width;
                return;
            }
            else {
                lineStart += wordLength;
                remainingWidth -= width;
                return;
            }
        }

        if (emittedStart < textLength) {
            addSegment(textLength - emittedStart);
        }

        hasMore = false;
    }

    public final int getLineCount()
    {
        return lineCount;
    }

    public final String getLine(final int n)
    {
        // Lays out words until at least n + 2 lines exist or the text runs out.
        while (hasMore && lineCount <= n + 1) {
            layoutWord();
        }
        return new String(text, offsets[n], lengths[n]);
    }

    public final int getLineOffset(final int n)
    {
        while (hasMore && lineCount <= n + 1) {
            layoutWord();
        }
        return offsets[n];
    }

    public final int findLine(final int offset)
    {
        int n;
        // Returns the first line whose offset is at or past offset, laying out on demand; with
        // offsets 0, 20, 45, findLine(30) is 2 and findLine(20) is 1. If none qualifies once
        // layout ends, it returns lineCount - 1.
        for (n = 0; n < lineCount - 1 || hasMore; ++n) {
            while (hasMore && lineCount <= n + 1) {
                layoutWord();
            }
            if (offsets[n] >= offset) {
                break;
            }
        }
        return n;
    }

    public final int getTextLength()
    {
        return text.length;
    }

    private void addSegment(int n)
    {
        final byte b = (byte)n;
        // Both tables grow together by 512 entries, so an index is valid in each.
        if (lineCount >= lengths.length) {
            final byte[] lengths = new byte[this.lengths.length + 512];
            System.arraycopy(this.lengths, 0, lengths, 0, this.lengths.length);
            this.lengths = lengths;
            final short[] offsets = new short[this.offsets.length + 512];
            System.arraycopy(this.offsets, 0, offsets, 0, this.offsets.length);
            this.offsets = offsets;
        }
        offsets[lineCount] = runningOffset;
        lengths[lineCount++] = b;
        runningOffset += b;
    }

    public final int getIndex()
    {
        return index;
    }
}
