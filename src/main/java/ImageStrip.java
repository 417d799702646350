/*
 * Table of up to 50 image shortcuts parsed from "name|key|flag" entries. Each key is a lower-cased
 * text code, and each name is an image file under irc.imagePath. Callers run parseEntry first,
 * then loadImages, then trackImages and addButtons. findMatch records the matched entry in
 * matchedIndex, and getMatchedImage reads it, so the two must be called in that order.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;

public class ImageStrip {
    final int capacity = 50;
    final String separator = "|";
    private String[] names = new String[capacity];
    private Image[] images = new Image[capacity];
    private String[] keys = new String[capacity];
    private boolean[] enabled = new boolean[capacity];
    private int count = 0;
    private int matchedIndex;

    public void addButtons(Panel parent, InputField inputField) {
        for (int index = 0; index != count; index++)
            if (enabled[index])
                parent.add(new ImageButton(images[index], inputField, keys[index]));
    }

    /**
     * Registers images under consecutive ids and returns the next unused id: with id 10 and three
     * entries, it uses 10, 11 and 12 and returns 13.
     */
    public int trackImages(MediaTracker tracker, int id) {
        int index;
        for (index = 0; index != count; index++)
            tracker.addImage(images[index], id + index);
        return id + index;
    }

    /**
     * Ignores the entry when the table is full or when either separator is missing. In the second
     * case names[count] may already be written, but count does not advance, so the next entry
     * overwrites it. For example, "smile.gif|:)|x" gives the name "smile.gif", the key ":)" and a
     * flag parsed from "x".
     */
    public void parseEntry(String entry) {
        if (count == capacity)
            return;
        int startIndex = 0;
        int endIndex = entry.indexOf(separator);
        if (endIndex < 0)
            return;
        names[count] = entry.substring(startIndex, endIndex);
        entry = entry.substring(endIndex + 1);
        endIndex = entry.indexOf(separator);
        if (endIndex < 0)
            return;
        // A doubled separator keeps one "|" in the key: ":||y" gives the key ":|" and the flag
        // text "y".
        if (endIndex + 1 < entry.length() && entry.charAt(endIndex + 1) == separator.charAt(0))
            endIndex++;
        keys[count] = entry.substring(0, endIndex).toLowerCase();
        enabled[count] = parseFlag(entry.substring(endIndex + 1));
        count++;
    }

    public void loadImages(irc context, URL baseUrl) {
        for (int index = 0; index != count; index++)
            images[index] = context.getImage(baseUrl, irc.imagePath + names[index]);
    }

    /**
     * True only when the lower-cased value equals the decoded constant.
     */
    private boolean parseFlag(String value) {
        if (value.toLowerCase().equals(xorDecode("")))
            return true;
        return false;
    }

    /**
     * Lower-cases a copy of the text, folding only ASCII A–Z, then tries each key in table order
     * starting at startIndex without reading at or past endIndex. The first full match sets
     * matchedIndex and returns the index of its last character. For example, "hi :)" with start 3
     * and key ":)" returns 4. With no match, it returns startIndex and leaves matchedIndex at -1.
     */
    public int findMatch(char[] text, int startIndex, int endIndex) {
        matchedIndex = -1;
        final int initialStartIndex = startIndex;
        char[] lowercased = text.clone();
        int index1;
        for (index1 = 0; index1 != lowercased.length; index1++) {
            if (lowercased[index1] >= 'A' && lowercased[index1] <= 'Z')
                lowercased[index1] += 32;
        }
        for (index1 = 0; index1 != count; index1++) {
            startIndex = initialStartIndex;
            int keyLength = keys[index1].length();
            int matchCount = 0;
            while (matchCount != keyLength && startIndex < endIndex) {
                if (lowercased[startIndex] == keys[index1].charAt(matchCount)) {
                    matchCount++;
                    startIndex++;
                    continue;
                }
                break;
            }
            if (matchCount == keyLength) {
                matchedIndex = index1;
                return startIndex - 1;
            }
        }
        if (matchedIndex == -1)
            return initialStartIndex;
        return startIndex;
    }

    /**
     * Returns null when the last findMatch found nothing.
     */
    public Image getMatchedImage() {
        if (matchedIndex >= 0)
            return images[matchedIndex];
        else
            return null;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Positional XOR with five constants that repeat every five characters.
     */
    private static String xorDecode(String input) {
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            final int idx = i;
            chars[idx] ^= (i % 5 == 0) ? 36 : (i % 5 == 1) ? 87 : (i % 5 == 2) ? 38 : (i % 5 == 3) ? 17 : 117;
        }
        return new String(chars);
    }
}
