/*
 * Applies one font to a menu and its direct items, ignoring a null menu; items inside submenus are
 * not visited.
 */
import java.awt.Font;
import java.awt.Menu;

public class MenuFonts {
   static void setMenuFont(Menu mnu, Font f) {
      if (mnu != null) {
         mnu.setFont(f);

         for(int I = 0; !Messages.controlFlag && I != mnu.getItemCount(); ++I) {
            mnu.getItem(I).setFont(f);
         }

      }
   }
}
