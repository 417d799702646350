/**
 * Keeps recent input lines in a ring with a blank slot at next, so it holds capacity minus one
 * lines and drops the oldest when full. add moves cursor to that blank slot; previous stops at
 * oldest and following stops at next. Before any add, both return null.
 */
public class InputHistory {
  private int capacity;
  private String[] entries;
  private int oldest;
  private int next;
  private int cursor;

  public InputHistory(int maxEntries) {
    oldest = 0;
    next = 0;
    cursor = 0;
    capacity = maxEntries;
    entries = new String[capacity];
  }

  public void add(String input) {
    entries[next++] = new String(input);
    if (next == capacity)
      next = 0;
    if (next == oldest)
      oldest++;
    if (oldest == capacity)
      oldest = 0;
    cursor = next;
    entries[next] = "";
  }

  public String previous() {
    if (cursor != oldest) {
      cursor = (cursor - 1 + capacity) % capacity;
    }
    return entries[cursor];
  }

  public String following() {
    if (cursor != next) {
      cursor = (cursor + 1) % capacity;
    }
    return entries[cursor];
  }

}
