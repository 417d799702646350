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
   static Color lightGrayLeft;
   static Color lightGrayRight;
   static Color redAlt;
   static Color blackLine;
   static Color blueLine;
   static Color pendingColor;
   static Color lavenderA;
   static Color lavenderB;
   static Color blackB;
   static Color lavenderC;
   static Color blackC;
   static Color lavenderD;
   static Color blackD;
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
      lightGrayLeft = Color.lightGray;
      lightGrayRight = Color.lightGray;
      redAlt = Color.red;
      blackLine = Color.black;
      blueLine = Color.blue;
      lavenderA = new Color(240, 240, 255);
      lavenderB = new Color(240, 240, 255);
      blackB = Color.black;
      lavenderC = new Color(240, 240, 255);
      blackC = Color.black;
      lavenderD = new Color(240, 240, 255);
      blackD = Color.black;
      blackE = Color.black;
      whiteText = Color.white;
      lavenderAlias = lavenderB;
      blackF = blackB;
      blackG = Color.black;
      redB = Color.red;
      whiteB = Color.white;
      blueB = Color.blue;
      blueC = Color.blue;
      blueD = Color.blue;
      palette16 = new Color[]{Color.white, new Color(0, 0, 0), new Color(0, 0, 127), new Color(0, 147, 0), new Color(255, 0, 0), new Color(127, 0, 0), new Color(156, 0, 156), new Color(252, 127, 0), new Color(255, 255, 0), new Color(0, 252, 0), new Color(0, 147, 147), new Color(0, 255, 255), new Color(0, 0, 252), new Color(255, 0, 255), new Color(127, 127, 127), new Color(210, 210, 210)};
      colorNames = new String[palette16.length + 1];
      String[] names = {"Default", "White", "Black", "Navy", "Green", "Red", "Maroon", "Purple", "Orange",
            "Yellow", "Lime", "Teal", "Cyan", "Blue", "Pink", "Gray", "Silver"};
      System.arraycopy(names, 0, colorNames, 0, colorNames.length);
      system = Color.blue;
      action = magenta;
      sentNotice = noticeText;
      sentMessage = blackText;
   }

   ColorPalette() {
   }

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
            return new Color(Integer.parseInt(string, 16));
         } catch (NumberFormatException err) {
            return null;
         }
      }
   }
}
