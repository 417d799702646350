/*
 * Holds the client's shared text and widget colors as static fields, all assigned once in the
 * static initializer, plus a 16-entry palette and its names used to turn numeric or hex color
 * codes in text into Color objects. Several fields are aliases (channelText takes blackText,
 * lavenderAlias takes listBackground, sentNotice takes noticeText), so they share a Color object
 * at load time, but reassigning one field later does not update the others. parseColorCode indexes
 * the palette and parseHexColor builds an RGB color, and both return null for unusable input.
 */
import java.awt.Color;

public class ColorPalette {
   static Color darkGreen = new Color(0, 100, 0);
   static Color magenta = new Color(255, 15, 237);
   static Color blackText = Color.black;
   static Color nickText = Color.black;
   static Color channelText;
   static Color highlightText;
   static Color alertText;
   static Color ownText;
   static Color noticeText;
   static Color joinText;
   static Color partText;
   static Color quitText;
   static Color kickText;
   static Color modeText;
   static Color errorText;
   static Color topicText;
   static Color warnText;
   static Color readTabColor;
   static Color lightGrayRight;
   static Color unreadTabColor;
   static Color blackLine;
   static Color blueLine;
   static Color operatorText;
   static Color optionsBackground;
   static Color listBackground;
   static Color listForeground;
   static Color listTitleBackground;
   static Color listTitleForeground;
   static Color listCountBackground;
   static Color listCountForeground;
   static Color blackE;
   static Color whiteText;
   static Color lavenderAlias;
   static Color blackF;
   static Color blackG;
   static Color redB;
   static Color whiteB;
   static Color blueB;
   static Color blueC;
   static Color blueD;
   static Color system;
   static Color action;
   static Color sentNotice;
   static Color sentMessage;
   static Color[] palette16;
   static String[] colorNames;

   static {
      // Order matters in this block: each alias copies whatever its source field holds at that
      // moment, so a source must be set before any field that copies it.
      channelText = blackText;
      highlightText = darkGreen;
      alertText = Color.red;
      ownText = darkGreen;
      noticeText = Color.red;
      joinText = darkGreen;
      partText = darkGreen;
      quitText = darkGreen;
      kickText = Color.red;
      modeText = darkGreen;
      errorText = Color.red;
      topicText = magenta;
      warnText = Color.red;
      readTabColor = Color.lightGray;
      lightGrayRight = Color.lightGray;
      unreadTabColor = Color.red;
      blackLine = Color.black;
      blueLine = Color.blue;
      optionsBackground = new Color(240, 240, 255);
      listBackground = new Color(240, 240, 255);
      listForeground = Color.black;
      listTitleBackground = new Color(240, 240, 255);
      listTitleForeground = Color.black;
      listCountBackground = new Color(240, 240, 255);
      listCountForeground = Color.black;
      blackE = Color.black;
      whiteText = Color.white;
      lavenderAlias = listBackground;
      blackF = listForeground;
      blackG = Color.black;
      redB = Color.red;
      whiteB = Color.white;
      blueB = Color.blue;
      blueC = Color.blue;
      blueD = Color.blue;
      // The palette index is the number parseColorCode accepts, so "0" is white, "1" is black and
      // "4" is pure red (255, 0, 0).
      palette16 = new Color[]{Color.white, new Color(0, 0, 0), new Color(0, 0, 127), new Color(0, 147, 0), new Color(255, 0, 0), new Color(127, 0, 0), new Color(156, 0, 156), new Color(252, 127, 0), new Color(255, 255, 0), new Color(0, 252, 0), new Color(0, 147, 147), new Color(0, 255, 255), new Color(0, 0, 252), new Color(255, 0, 255), new Color(127, 127, 127), new Color(210, 210, 210)};
      // One slot larger than the palette because "Default" sits at position 0, so colorNames[i +
      // 1] names palette16[i]; for example palette16[4] is named "Red" at colorNames[5].
      colorNames = new String[palette16.length + 1];
      String[] names = {"Default", "White", "Black", "Navy", "Green", "Red", "Maroon", "Purple", "Orange",
            "Yellow", "Lime", "Teal", "Cyan", "Blue", "Pink", "Gray", "Silver"};
      // Copies exactly colorNames.length (17) entries, so names must hold at least that many or
      // arraycopy throws.
      System.arraycopy(names, 0, colorNames, 0, colorNames.length);
      system = Color.blue;
      action = magenta;
      sentNotice = noticeText;
      sentMessage = blackText;
   }

   ColorPalette() {
   }

   /**
    * Reads decimal text; non-numbers, negatives and values above 15 all give null, so "12" yields
    * (0, 0, 252) while "16" or "x" yield null, and "05" parses to 5.
    */
   static Color parseColorCode(String string) {
      int colorNum;
      try {
         colorNum = Integer.parseInt(string);
      } catch (NumberFormatException err) {
         return null;
      }

      return colorNum >= 0 && colorNum <= 15 ? palette16[colorNum] : null;
   }

   static Color parseHexColor(String string) {
      if (string == null) {
         return null;
      } else {
         try {
            // Parses base-16 text and Color(int) uses the low 24 bits as RGB, so "FF0000" gives
            // red; an empty or non-hex string throws NumberFormatException and becomes null.
            return new Color(Integer.parseInt(string, 16));
         } catch (NumberFormatException err) {
            return null;
         }
      }
   }
}
