/**
 * Maps text to a same-length string drawn from a decoded alphabet, keyed by key or defaultKey when
 * key is null. For position i it takes character i of key+text, so key characters come first and
 * then text itself. That character is XORed with three times text's character i, 6 is added, and
 * the result mod 26 picks the letter; e.g. key "k" and text "a": 107 ^ 291 = 328, and (328+6) % 26
 * = 22.
 */
public class StringScrambler {

  static String defaultKey = decode("");

  static String scramble(String key, String text) {
    String alphabet = decode("");
    String result = "";
    int alphabetLength = 26;
    if (key == null) {
      key = defaultKey;
    }
    String combined = key + text;
    for (int i = 0; i != text.length(); i++) {
      int encryptedChar = combined.charAt(i) ^ 3 * text.charAt(i);
      int mappedIndex = (encryptedChar + 6) % alphabetLength;
      result = result + alphabet.charAt(mappedIndex);
    }
    return result;
  }

  // XOR-decodes a string constant with a five-character rolling key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 59;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 69;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
